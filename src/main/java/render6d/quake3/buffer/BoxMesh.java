/*
 * Keeps an axis-aligned box of 30 by 85 by 30 around a position, lifted 30 units on y, for ray
 * tests and GL upload. The constructor and setPosition derive minCorner, maxCorner and a
 * translation-only model matrix. upload builds the eight corner vertices and the edge indices into
 * two GL buffers and needs the GL context current. intersectRay runs a slab test against the
 * corners. setPosition rebuilds the vertex array under lock and sets dirty, but it does not touch
 * the GL buffer.
 */
package render6d.quake3.buffer;

import android.content.Context;
import android.opengl.Matrix;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import render6d.engine.math.Vec3;

public final class BoxMesh {
	/**
	 * The reference is weak, so the mesh does not keep the Context alive.
	 */
	protected WeakReference contextRef;
	protected GL10 gl;

	protected float[] modelMatrix;
	boolean dirty = false;
	protected Object lock = new Object();

	float[] vertices;
	FloatBuffer vertexBuffer;
	int vertexBufferId;

	short[] indices;
	ShortBuffer indexBuffer;
	int indexBufferId;
	Vec3 position;

	Vec3 minCorner;
	Vec3 maxCorner;
	/**
	 * With a half-height of 42.5, this makes the box span position.y - 12.5 to position.y + 72.5.
	 */
	float boundOffsetY = 30;
	float sizeX;
	float sizeY;
	float sizeZ;

	public BoxMesh(Context context, GL10 gl, Vec3 source) {
		super();
		modelMatrix = new float[16];

		this.contextRef = new WeakReference(context);
		this.gl = gl;
		this.position = source;

		// The half sizes 15, 42.5 and 15 equal sizeX, sizeY and sizeZ halved below. setPosition
		// derives them that way, so keep both places in sync.
		this.maxCorner = new Vec3(position.x + 15f, position.y + 42.5f
				+ boundOffsetY, position.z + 15f);
		this.minCorner = new Vec3(position.x - 15f, position.y - 42.5f
				+ boundOffsetY, position.z - 15f);
		sizeX = 30f;
		sizeY = 85f;
		sizeZ = 30f;
		// set model matrix
		Matrix.setIdentityM(modelMatrix, 0);

		Matrix.translateM(modelMatrix, 0, position.x, position.y, position.z);
	}

	private void buildVertices() {
		// Even entries use minCorner.x and odd ones maxCorner.x. Entries 0 to 3 lie on the
		// maxCorner.z face and entries 4 to 7 on the minCorner.z face.
		vertices = new float[] {
				// 0
				minCorner.x, minCorner.y, maxCorner.z,
				// 1
				maxCorner.x, minCorner.y, maxCorner.z,
				// 2
				minCorner.x, maxCorner.y, maxCorner.z,
				// 3
				maxCorner.x, maxCorner.y, maxCorner.z,
				// 4
				minCorner.x, maxCorner.y, minCorner.z,
				// 5
				maxCorner.x, maxCorner.y, minCorner.z,
				// 6
				minCorner.x, minCorner.y, minCorner.z,
				// 7
				maxCorner.x, minCorner.y, minCorner.z,
		};
	}

	/**
	 * Per axis, the entry and exit distances are (min - start) * invert and (max - start) *
	 * invert, with invert used as the reciprocal of each direction component. The ray hits when
	 * the latest entry is no later than the earliest exit.
	 */
	public final float intersectRay(Vec3 start, Vec3 direction, Vec3 invert) {
		boolean isInside = true;
		float[] min = minCorner.toArray();
		float[] max = maxCorner.toArray();
		float[] invertArr = invert.toArray();
		// The interval starts at -1000 to 1000, so an exit beyond 1000 is clamped, and an entry
		// farther than 1000 ends as a miss.
		float farthestLeft = -1000;
		float closestRight = 1000;
		float[] directionArr = direction.toArray();
		float[] startArr = start.toArray();

		for (int i = 0; i < 3; i++) {
			// A ray parallel to this axis can hit only if the start already lies inside this slab.
			if (directionArr[i] == 0) {
				if (startArr[i] < min[i] || startArr[i] > max[i]) {
					isInside = false;
				}
			} else {
				// For example, min 0, max 10, start -5 and invert 1 give entry 5 and exit 15.
				float leftIntersection = (min[i] - startArr[i]) * invertArr[i];
				float rightIntersection = (max[i] - startArr[i]) * invertArr[i];

				if (leftIntersection > rightIntersection) {
					float temp = leftIntersection;
					leftIntersection = rightIntersection;
					rightIntersection = temp;
				}

				if (leftIntersection > farthestLeft) {
					farthestLeft = leftIntersection;
				}

				if (rightIntersection < closestRight) {
					closestRight = rightIntersection;
				}

				// An empty interval, or one that ends behind the start, is a miss.
				if (farthestLeft > closestRight) {
					isInside = false;
				}

				if (closestRight < 0) {
					isInside = false;
				}
			}
		}
		// Returns -1 on a miss, otherwise the entry distance. It is negative when the start is
		// inside the box, and it stays -1000 if every direction component is zero and the start is
		// inside.
		if (!isInside) {
			return -1;
		} else
			return farthestLeft;
	}

	public final void upload() {
		buildVertices();
		ByteBuffer byteBuf = ByteBuffer.allocateDirect(vertices.length * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		vertexBuffer = byteBuf.asFloatBuffer();
		vertexBuffer.put(vertices);
		vertexBuffer.position(0);
		// 48 indices in 24 pairs, four edges for each of the six faces, so every box edge appears
		// twice.
		indices = new short[] { 0, 1, 1, 3, 3, 2, 2, 0, 6, 7, 7, 5, 5, 4, 4, 6,
				7, 1, 1, 3, 3, 5, 5, 7, 6, 0, 0,
				2,
				2, 4, 4, 6, 2, 3, 3, 5, 5, 4, 4, 2, 0, 1, 1, 7, 7, 6, 6, 0
		};
		byteBuf = ByteBuffer.allocateDirect(indices.length * 2);
		byteBuf.order(ByteOrder.nativeOrder());
		indexBuffer = byteBuf.asShortBuffer();
		indexBuffer.put(indices);
		indexBuffer.position(0);

		// get VBO handles to vertex positions
		GL11 gl11 = (GL11) gl;
		int[] homBufIds = new int[1];
		gl11.glGenBuffers(1, homBufIds, 0);
		vertexBufferId = homBufIds[0];
		gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, vertexBufferId);
		// Vertices use GL_DYNAMIC_DRAW because setPosition rebuilds them; the indices never
		// change.
		gl11.glBufferData(GL11.GL_ARRAY_BUFFER, vertices.length * 4, vertexBuffer,
				GL11.GL_DYNAMIC_DRAW);

		// get VBO handle to indices
		gl11.glGenBuffers(1, homBufIds, 0);
		indexBufferId = homBufIds[0];
		gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, indexBufferId);
		gl11.glBufferData(GL11.GL_ELEMENT_ARRAY_BUFFER, indices.length * 2,
				indexBuffer, GL11.GL_STATIC_DRAW);
	}

	public final void setPosition(Vec3 newPosition) {
		position = newPosition;
		maxCorner = new Vec3(position.x + sizeX / 2, position.y + sizeY / 2
				+ boundOffsetY, position.z + sizeZ / 2);
		minCorner = new Vec3(position.x - sizeX / 2, position.y - sizeY / 2
				+ boundOffsetY, position.z - sizeZ / 2);

		Matrix.setIdentityM(modelMatrix, 0);
		Matrix.translateM(modelMatrix, 0, position.x, position.y, position.z);

		// Only the vertex array is rebuilt under lock. dirty marks the uploaded GL copy as stale.
		synchronized (lock) {
			buildVertices();
			dirty = true;
		}
	}
}
