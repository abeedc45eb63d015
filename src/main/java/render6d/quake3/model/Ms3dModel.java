/*
 * Loads a skinned mesh from a little-endian binary asset into arrays of vertices, triangles,
 * groups, materials and joints, then moves each vertex bound to a joint into that joint's frame.
 * After bindGl, reset calls buildBuffers and loadTextures to turn those arrays into GL vertex,
 * texture-coordinate and per-group index buffers plus texture ids, and draw renders each group
 * with its material's texture. For animation, startAnimation sets a time window and starts an
 * AnimationThread. animate moves animTime forward by animSpeed and rebuilds each joint's
 * finalMatrix from interpolated keyframes, updateVertices skins the positions with those matrices,
 * and uploadVertices copies them into the vertex VBO. The lock object and the playing and
 * stopRequested flags let draw, stop and resetAnimation wake or halt that thread.
 */
package render6d.quake3.model;

import android.content.Context;
import android.content.res.AssetManager;
import android.opengl.Matrix;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import render6d.quake3.app.Quake3App;
import render6d.engine.math.Quaternion;
import render6d.engine.math.Transforms;
import render6d.texture.CompressedTextureLoader;

import surreal.quake3.engine.GameEngine;

/**
 * The parsed arrays and their GL objects live in one instance; every GL call goes through
 * glContext, so bindGl must run before buildBuffers, loadTextures, uploadVertices and draw.
 */
public class Ms3dModel  {

	/**
	 * Each count is read as an unsigned 16-bit value masked with 0xffff, so it lies in 0..65535
	 * and equals the length of the array that follows it.
	 */
	int vertexCount;

	Ms3dVertex[] vertices = null;

	int faceCount;

	Ms3dTriangle[] faces = null;
	int meshCount;

	Ms3dGroup[] meshes = null;
	int materialCount;

	Material[] materials = null;

	/**
	 * Decodes the bytes with the platform default charset and cuts at the first zero byte, so
	 * "skin.png" followed by padding zeros gives "skin.png"; the array needs at least one zero
	 * byte, because indexOf returning -1 makes substring throw.
	 */
	private static String readCString(byte[] b) {
		String s1 = new String(b);
		int i = s1.indexOf(0x00);
		return s1.substring(0, i);
	}

	/**
	 * readFully blocks until exactly size bytes arrive or throws, so a short file ends in an
	 * EOFException; that case is printed and null is returned instead of a buffer.
	 */
	private static ByteBuffer readBuffer(InputStream stream, int size) {
		ByteBuffer buffer = null;
		byte[] buff = new byte[size];
		try {
			new DataInputStream(stream).readFully(buff, 0, size);
			
			buffer = ByteBuffer.wrap(buff);
			buffer.order(ByteOrder.LITTLE_ENDIAN);
			buffer.position(0);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return buffer;
	}

	/**
	 * Filled by loadMs3d or copyFrom; each joint's parentIndex points into this array, or is -1
	 * for a root.
	 */
	protected Joint[] joints;

	/**
	 * clear only resets position and limit and does not wipe the bytes; the GC request follows so
	 * the large temporary arrays can be reclaimed between sections.
	 */
	private static void releaseBuffer(ByteBuffer buffer) {
		buffer.clear();
		System.gc();
	}

	/**
	 * Shared by all instances, so stop sets it to null for every model, not just this one.
	 */
	protected static Thread animationThread = null;
	/**
	 * Weak references keep this model from holding the engine or the Context reachable; loadMs3d
	 * does nothing once the context has been collected.
	 */
	protected WeakReference engineRef = null;
	protected WeakReference contextRef = null;

	public Ms3dModel(Context context) {
		contextRef = new WeakReference(context);
		random = new Random(System.currentTimeMillis());
	}
	/**
	 * Loaded as the modelview matrix in beginDraw; reset sets it.
	 */
	protected float[] modelMatrix = new float[16];
	protected float[] viewMatrix = new float[16];

	// the speed is inversely proportional to the given factor
	public void setAnimSpeed(float factor) {
		// The step added to animTime on each animate call; for example, with targetFps 30 and
		// factor 1.5 it becomes 30 * 0.0365 / 1.5 = 0.73.
		animSpeed = GameEngine.targetFps * 0.0365F / factor;
	}

	protected void onAnimationStep(int step) {
	}

	protected final void startAnimation(int start, int end, int step) {
		frameCount = step;
		if (joints != null) {
			float minAnimTime = 0;
			// The window is scaled from joint 0's last translation key time, so joints must be
			// non-empty with at least one such key; with a last key at 4.0, start 1, end 3 and
			// step 4, animTime and startTime become 1.0 and endTime becomes 3.0.
			float maxAnimTime = joints[0].translationKeys[joints[0].translationKeys.length - 1].time;
			minAnimTime += maxAnimTime * ((float) start / step);
			animTime = minAnimTime;
			playing = true;		
			startTime = minAnimTime;
			endTime = maxAnimTime * ((float) end / step);
			stopRequested = false;
			// animationThread is static, so each call replaces the reference shared by every model.
			animationThread = new AnimationThread(this);
			animationThread.start();
		}
	}

	public final void setContext(Context context) {
		contextRef = new WeakReference(context);
	}

	/**
	 * Reads the sections in file order: header, vertices, faces, groups, materials, then joints
	 * with their keys. Each readBuffer call also takes the count field that opens the next
	 * section, so the reads must stay in this order. If an IOException occurs, the fields stay
	 * partly filled.
	 */
	public final void loadMs3d(String fileName) {
		if (contextRef.get() != null) {

			AssetManager assetMgr = ((Context) contextRef.get()).getAssets();
			// Only asset loading is handled here; when useSdcard is set, nothing is read.
			if (!BspMap.useSdcard) {
				try {
					InputStream stream = assetMgr.open(fileName);
					GameEngine.debugLog("ms3d file size:" + stream.available());

					byte[] header = new byte[10];
					// 16 bytes: a 10-byte id, a 4-byte version and the 2-byte vertex count.
					ByteBuffer head = readBuffer(stream, 16);
					head.get(header);
					int version = head.getInt();

					GameEngine.debugLog("ID: " + new String(header));
					GameEngine.debugLog("version: " + version);

					vertexCount = head.getShort() & 0xffff;
					GameEngine.debugLog("tortal vertices :" + vertexCount);
					releaseBuffer(head);

					// 15 bytes per vertex (1 flag, 12 for the position, 1 joint index, 1 reference
					// count), plus 2 for the face count.
					ByteBuffer vertData = readBuffer(stream, vertexCount * 15 + 2);
					vertices = new Ms3dVertex[vertexCount];
					for (int i = 0; i < vertexCount; i++) {
						vertices[i] = new Ms3dVertex(this);
						vertices[i].flags = vertData.get();
						vertices[i].position[0] = vertData.getFloat(); // X
						vertices[i].position[1] = vertData.getFloat(); // Y
						vertices[i].position[2] = vertData.getFloat(); // Z
						// Stored as a signed byte, so 0xff in the file becomes -1, which
						// updateJointMatrices and updateVertices treat as "no joint".
						vertices[i].jointIndex = vertData.get();
						vertices[i].referenceCount = vertData.get();
					}

					faceCount = vertData.getShort() & 0xffff;
					GameEngine.debugLog("tortal faces :" + faceCount);
					releaseBuffer(vertData);

					// 70 bytes per face: 2 flag, 6 index, 36 normal, 24 texture-coordinate, 1
					// smoothing and 1 group byte, plus 2 for the group count.
					ByteBuffer faceData = readBuffer(stream, faceCount * 70 + 2);
					faces = new Ms3dTriangle[faceCount];
					for (int i = 0; i < faceCount; i++) {
						faces[i] = new Ms3dTriangle(this);
						faces[i].flags = faceData.getShort();
						faces[i].vertexIndices = new int[3];
						faces[i].vertexIndices[0] = faceData.getShort() & 0xffff;
						faces[i].vertexIndices[1] = faceData.getShort() & 0xffff;
						faces[i].vertexIndices[2] = faceData.getShort() & 0xffff;
						faces[i].normals = new float[3][];
						for (int j = 0; j < 3; j++) {
							faces[i].normals[j] = new float[3];
							faces[i].normals[j][0] = faceData.getFloat(); // X
							faces[i].normals[j][1] = faceData.getFloat(); // Y
							faces[i].normals[j][2] = faceData.getFloat(); // Z
						}
						// texCoords[0] holds the s coordinate of the three corners and
						// texCoords[1] holds t; buildBuffers depends on this layout.
						faces[i].texCoords = new float[2][];
						for (int j = 0; j < 2; j++) {
							faces[i].texCoords[j] = new float[3];
							faces[i].texCoords[j][0] = faceData.getFloat(); // first vertex
							faces[i].texCoords[j][1] = faceData.getFloat(); // second vertex
							faces[i].texCoords[j][2] = faceData.getFloat(); // third vertex
						}
						faces[i].smoothingGroup = faceData.get();
						faces[i].groupIndex = faceData.get();
					}

					meshCount = faceData.getShort() & 0xffff;

					GameEngine.debugLog("total meshes :" + meshCount);

					meshes = new Ms3dGroup[meshCount];
					for (int i = 0; i < meshCount; i++) {

						releaseBuffer(faceData);
						// 35 bytes: a flag byte, the 32-byte name and the triangle count.
						ByteBuffer meshHead = readBuffer(stream, 35);

						meshes[i] = new Ms3dGroup(this);
						meshes[i].flags = meshHead.get();
						meshHead.get(meshes[i].name, 0, 32);

						meshes[i].triangleCount = meshHead.getShort() & 0xffff;
						// indices into the face list
						meshes[i].triangleIndices = new int[meshes[i].triangleCount];
						GameEngine.debugLog("total triangles in the mesh:" + meshes[i].triangleCount);
						releaseBuffer(meshHead);

						// the last mesh also reads the material count
						if (i == meshCount - 1) {
							// A group with 4 triangles reads 8 index bytes and 1 material byte,
							// plus 2 more for the material count when it is the last group.
							faceData = readBuffer(stream, meshes[i].triangleCount * 2 + 1 + 2);
						} else {
							faceData = readBuffer(stream, meshes[i].triangleCount * 2 + 1);
						}

						for (int j = 0; j < meshes[i].triangleCount; j++) {
							meshes[i].triangleIndices[j] = faceData.getShort() & 0xffff;
						}

						// Signed byte, used directly as an index into materials by draw and
						// loadTextures; -1 marks a group without a material.
						meshes[i].materialIndex = faceData.get();

						GameEngine.debugLog("mesh loaded:" + new String(meshes[i].name));
					}

					materialCount = faceData.getShort() & 0xffff;
					GameEngine.debugLog("total materials :" + materialCount);

					releaseBuffer(faceData);
					// 361 bytes per material (32 name, 16 colour floats, shininess, transparency,
					// 1 mode byte, two 128-byte names), then 12 bytes for a long and a float that
					// are read and discarded, then 2 for the joint count.
					ByteBuffer matData = readBuffer(stream, 361 * materialCount + 12 + 2);

					materials = new Material[materialCount];
					for (int i = 0; i < materialCount; i++) {

						materials[i] = new Material(this);
						matData.get(materials[i].name, 0, 32);
						materials[i].ambient[0] = matData.getFloat();
						materials[i].ambient[1] = matData.getFloat();
						materials[i].ambient[2] = matData.getFloat();
						materials[i].ambient[3] = matData.getFloat();
						materials[i].diffuse[0] = matData.getFloat();
						materials[i].diffuse[1] = matData.getFloat();
						materials[i].diffuse[2] = matData.getFloat();
						materials[i].diffuse[3] = matData.getFloat();
						materials[i].specular[0] = matData.getFloat();
						materials[i].specular[1] = matData.getFloat();
						materials[i].specular[2] = matData.getFloat();
						materials[i].specular[3] = matData.getFloat();
						materials[i].emissive[0] = matData.getFloat();
						materials[i].emissive[1] = matData.getFloat();
						materials[i].emissive[2] = matData.getFloat();
						materials[i].emissive[3] = matData.getFloat();
						materials[i].shininess = matData.getFloat();
						materials[i].transparency = matData.getFloat();
						materials[i].mode = matData.get();
						matData.get(materials[i].textureName, 0, 128);
						matData.get(materials[i].alphaMap, 0, 128);

					}

					// animation data
					matData.getLong();
					matData.getFloat();
					jointCount = matData.getShort() & 0xffff;
					GameEngine.debugLog("total joints:" + jointCount);

					joints = new Joint[jointCount];

					for (int i = 0; i < jointCount; i++) {
						joints[i] = new Joint(this);
						releaseBuffer(matData);
						// 93 bytes per joint header: 1 flag byte, 64 bytes for the two names, 24
						// for rotation and position, and the two key counts.
						ByteBuffer animData = readBuffer(stream, 93);

						joints[i].flags = animData.get();
						animData.get(joints[i].nameBytes, 0, joints[i].nameBytes.length);
						animData.get(joints[i].parentNameBytes, 0, joints[i].parentNameBytes.length);
						joints[i].rotation[0] = animData.getFloat();
						joints[i].rotation[1] = animData.getFloat();
						joints[i].rotation[2] = animData.getFloat();
						joints[i].position[0] = animData.getFloat();
						joints[i].position[1] = animData.getFloat();
						joints[i].position[2] = animData.getFloat();
						joints[i].rotationKeyCount = animData.getShort() & 0xffff;
						joints[i].translationKeyCount = animData.getShort() & 0xffff;

						releaseBuffer(animData);
						// Each key takes 16 bytes: a time followed by three floats.
						ByteBuffer frameData = readBuffer(stream, joints[i].rotationKeyCount * 16);
						joints[i].rotationKeys = new Keyframe[joints[i].rotationKeyCount];
						for (int j = 0; j < joints[i].rotationKeyCount; j++) {
							joints[i].rotationKeys[j] = new Keyframe(this);
							joints[i].rotationKeys[j].time = frameData.getFloat();
							joints[i].rotationKeys[j].values[0] = frameData.getFloat(); // rotation
							joints[i].rotationKeys[j].values[1] = frameData.getFloat(); // rotation
							joints[i].rotationKeys[j].values[2] = frameData.getFloat(); // rotation
						}
						releaseBuffer(frameData);
						// matData is reused for the translation keys and released at the start of
						// the next joint or after the loop.
						matData = readBuffer(stream, joints[i].translationKeyCount * 16);
						joints[i].translationKeys = new Keyframe[joints[i].translationKeyCount];
						for (int j = 0; j < joints[i].translationKeyCount; j++) {
							joints[i].translationKeys[j] = new Keyframe(this);
							joints[i].translationKeys[j].time = matData.getFloat();
							joints[i].translationKeys[j].values[0] = matData.getFloat(); // position
							joints[i].translationKeys[j].values[1] = matData.getFloat(); // position
							joints[i].translationKeys[j].values[2] = matData.getFloat(); // position
						}

						// Names are decoded only after the raw bytes are read, so the parent
						// search below can compare them as Strings.
						joints[i].name = readCString(joints[i].nameBytes);
						joints[i].parentName = readCString(joints[i].parentNameBytes);
					}

					releaseBuffer(matData);

					// Find the parent for the joints
					for (int i = 0; i < jointCount; i++) {
						// A linear search by name; the first joint with a matching name wins, and
						// a parent name that matches no joint makes the joint a root with -1.
						boolean result = false;
						for (int j = 0; j < jointCount; j++) {
							if (joints[i].parentName.compareTo(joints[j].name) == 0) {
								joints[i].parentIndex = j;
								result = true;
								break;
							}
						}
						if (result == false) {
							joints[i].parentIndex = -1;
						}
					}

					// Needs every parentIndex set first, because it walks the hierarchy through
					// parentIndex.
					updateJointMatrices();

					stream.close();
					System.gc();
					GameEngine.debugLog("done reading milkshape file");
				} catch (IOException e) {
					System.out.println("error reading model file: " + e.getMessage());
				}
			}
		}
	}

	/**
	 * beginDraw must come first, since it pushes the modelview matrix that endDraw pops. The
	 * vertex and texture-coordinate VBOs are bound once, then each group binds its own texture and
	 * index VBO.
	 */
	public void draw(GL10 gl) {
		beginDraw(gl);
		GL11 gl11 = (GL11) gl;
		gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, vertexVbo);
		gl11.glVertexPointer(3, GL10.GL_FLOAT, 0, 0);
		gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, texCoordVbo);
		gl11.glTexCoordPointer(2, GL10.GL_FLOAT, 0, 0);
		for (int i = 0; i < meshCount; i++) {
			// A negative materialIndex binds texture 0; this call goes through glContext, while
			// the rest of the method uses gl.
			glContext.glBindTexture(GL10.GL_TEXTURE_2D, meshes[i].materialIndex < 0 ? 0 : materials[meshes[i].materialIndex].textureId);
			gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, meshes[i].indexVbo);
			// Each triangle contributes 3 unsigned-short indices, so a group of 4 triangles draws
			// 12 elements.
			gl11.glDrawElements(GL10.GL_TRIANGLES, 3 * meshes[i].triangleCount, GL10.GL_UNSIGNED_SHORT, 0);
			gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
		}
		// Vertices are uploaded only while playing and only when dynamicBuffers is true; the
		// notify then wakes any thread waiting on lock.
		if (playing) {
			if (dynamicBuffers) {
				uploadVertices();
				synchronized (lock) {
					lock.notify();
				}
			}
		}
		endDraw(gl);
	}

	/**
	 * Copies the model data into fresh arrays so later edits to one model do not touch the other.
	 * Vertex flags, vertex reference counts and face flags are not copied, and neither are GL
	 * buffers or texture ids, so reset is still needed before drawing.
	 */
	public void copyFrom(Ms3dModel other) {
		vertexCount = other.vertexCount;
		vertices = new Ms3dVertex[vertexCount];
		for (int i = 0; i < vertexCount; i++) {
			vertices[i] = new Ms3dVertex(this);
			vertices[i].position[0] = other.vertices[i].position[0];
			vertices[i].position[1] = other.vertices[i].position[1];
			vertices[i].position[2] = other.vertices[i].position[2];
			vertices[i].jointIndex = other.vertices[i].jointIndex;
		}
		GameEngine.debugLog("tortal vertices :" + vertexCount);

		faceCount = other.faceCount;
		faces = new Ms3dTriangle[faceCount];
		for (int i = 0; i < faceCount; i++) {
			faces[i] = new Ms3dTriangle(this);
			faces[i].vertexIndices = new int[3];
			faces[i].vertexIndices[0] = other.faces[i].vertexIndices[0];
			faces[i].vertexIndices[1] = other.faces[i].vertexIndices[1];
			faces[i].vertexIndices[2] = other.faces[i].vertexIndices[2];
			faces[i].normals = new float[3][];
			for (int j = 0; j < 3; j++) {
				faces[i].normals[j] = new float[3];
				faces[i].normals[j][0] = other.faces[i].normals[j][0];
				faces[i].normals[j][1] = other.faces[i].normals[j][1];
				faces[i].normals[j][2] = other.faces[i].normals[j][2];
			}
			faces[i].texCoords = new float[2][];
			for (int j = 0; j < 2; j++) {
				faces[i].texCoords[j] = new float[3];
				faces[i].texCoords[j][0] = other.faces[i].texCoords[j][0];
				faces[i].texCoords[j][1] = other.faces[i].texCoords[j][1];
				faces[i].texCoords[j][2] = other.faces[i].texCoords[j][2];
			}
			faces[i].smoothingGroup = other.faces[i].smoothingGroup;
			faces[i].groupIndex = other.faces[i].groupIndex;
		}
		GameEngine.debugLog("tortal faces :" + faceCount);

		meshCount = other.meshCount;
		GameEngine.debugLog("total meshes :" + meshCount);
		meshes = new Ms3dGroup[meshCount];
		for (int i = 0; i < meshCount; i++) {
			meshes[i] = new Ms3dGroup(this);
			meshes[i].flags = other.meshes[i].flags;
			System.arraycopy(other.meshes[i].name, 0, meshes[i].name, 0, 32);
			meshes[i].triangleCount = other.meshes[i].triangleCount;
			meshes[i].triangleIndices = new int[meshes[i].triangleCount];
			for (int j = 0; j < meshes[i].triangleCount; j++) {
				meshes[i].triangleIndices[j] = other.meshes[i].triangleIndices[j];
			}
			meshes[i].materialIndex = other.meshes[i].materialIndex;
		}

		materialCount = other.materialCount;
		materials = new Material[materialCount];
		GameEngine.debugLog("total materials :" + materialCount);
		for (int i = 0; i < materialCount; i++) {
			materials[i] = new Material(this);
			System.arraycopy(other.materials[i].name, 0, materials[i].name, 0, 32);
			materials[i].ambient[0] = other.materials[i].ambient[0];
			materials[i].ambient[1] = other.materials[i].ambient[1];
			materials[i].ambient[2] = other.materials[i].ambient[2];
			materials[i].ambient[3] = other.materials[i].ambient[3];
			materials[i].diffuse[0] = other.materials[i].diffuse[0];
			materials[i].diffuse[1] = other.materials[i].diffuse[1];
			materials[i].diffuse[2] = other.materials[i].diffuse[2];
			materials[i].diffuse[3] = other.materials[i].diffuse[3];
			materials[i].specular[0] = other.materials[i].specular[0];
			materials[i].specular[1] = other.materials[i].specular[1];
			materials[i].specular[2] = other.materials[i].specular[2];
			materials[i].specular[3] = other.materials[i].specular[3];
			materials[i].emissive[0] = other.materials[i].emissive[0];
			materials[i].emissive[1] = other.materials[i].emissive[1];
			materials[i].emissive[2] = other.materials[i].emissive[2];
			materials[i].emissive[3] = other.materials[i].emissive[3];
			materials[i].shininess = other.materials[i].shininess;
			materials[i].transparency = other.materials[i].transparency;
			materials[i].mode = other.materials[i].mode;
			System.arraycopy(other.materials[i].textureName, 0, materials[i].textureName, 0, 128);
			System.arraycopy(other.materials[i].alphaMap, 0, materials[i].alphaMap, 0, 128);
		}

		jointCount = other.jointCount;
		joints = new Joint[jointCount];
		GameEngine.debugLog("total joints:" + jointCount);
		for (int i = 0; i < jointCount; i++) {
			joints[i] = new Joint(this);
			joints[i].flags = other.joints[i].flags;
			System.arraycopy(other.joints[i].nameBytes, 0, joints[i].nameBytes, 0, other.joints[i].nameBytes.length);
			System.arraycopy(other.joints[i].parentNameBytes, 0, joints[i].parentNameBytes, 0, other.joints[i].parentNameBytes.length);
			joints[i].rotation[0] = other.joints[i].rotation[0];
			joints[i].rotation[1] = other.joints[i].rotation[1];
			joints[i].rotation[2] = other.joints[i].rotation[2];
			joints[i].position[0] = other.joints[i].position[0];
			joints[i].position[1] = other.joints[i].position[1];
			joints[i].position[2] = other.joints[i].position[2];
			joints[i].rotationKeyCount = other.joints[i].rotationKeyCount;
			joints[i].translationKeyCount = other.joints[i].translationKeyCount;
			joints[i].rotationKeys = new Keyframe[joints[i].rotationKeyCount];
			for (int j = 0; j < joints[i].rotationKeyCount; j++) {
				joints[i].rotationKeys[j] = new Keyframe(this);
				joints[i].rotationKeys[j].time = other.joints[i].rotationKeys[j].time;
				joints[i].rotationKeys[j].values[0] = other.joints[i].rotationKeys[j].values[0];
				joints[i].rotationKeys[j].values[1] = other.joints[i].rotationKeys[j].values[1];
				joints[i].rotationKeys[j].values[2] = other.joints[i].rotationKeys[j].values[2];
			}
			joints[i].translationKeys = new Keyframe[joints[i].translationKeyCount];
			for (int j = 0; j < joints[i].translationKeyCount; j++) {
				joints[i].translationKeys[j] = new Keyframe(this);
				joints[i].translationKeys[j].time = other.joints[i].translationKeys[j].time;
				joints[i].translationKeys[j].values[0] = other.joints[i].translationKeys[j].values[0];
				joints[i].translationKeys[j].values[1] = other.joints[i].translationKeys[j].values[1];
				joints[i].translationKeys[j].values[2] = other.joints[i].translationKeys[j].values[2];
			}
			// Strings are immutable, so sharing the references is enough here.
			joints[i].name = other.joints[i].name;
			joints[i].parentName = other.joints[i].parentName;
		}
		for (int i = 0; i < jointCount; i++) {
			joints[i].parentIndex = other.joints[i].parentIndex;
		}

		// rebuild the joint matrices; the copied vertices are already in joint space
		for (Joint path : joints) {
			path.localMatrix = new float[16];
			Transforms.fromEuler(path.localMatrix, path.rotation[0], path.rotation[1], path.rotation[2]);
			path.localMatrix[12] = path.position[0];
			path.localMatrix[13] = path.position[1];
			path.localMatrix[14] = path.position[2];

			// Reads the parent's absoluteMatrix set earlier in this same loop, so parents must
			// come before children in joints.
			if (path.parentIndex != -1) {
				path.absoluteMatrix = new float[16];
				Joint parent = joints[path.parentIndex];
				Matrix.multiplyMM(path.absoluteMatrix, 0, parent.absoluteMatrix, 0, path.localMatrix, 0);
			} else {
				path.absoluteMatrix = new float[16];
				System.arraycopy(path.localMatrix, 0, path.absoluteMatrix, 0, 16);
			}
			path.finalMatrix = new float[16];
			System.arraycopy(path.absoluteMatrix, 0, path.finalMatrix, 0, 16);
		}
	}

	/**
	 * Assigns a GL texture id to each material used by a group. Groups without a material, or
	 * whose texture name is empty, are skipped. Texture names are cached so a file used by several
	 * groups is loaded only once.
	 */
	protected final void loadTextures(String realPath) {
		if (contextRef.get() == null) {
			// Falls back to the application instance when the weak context has been collected.
			contextRef = new WeakReference(Quake3App.getInstance());
		}

		for (int i = 0; i < meshCount; i++) {
			byte materialIndex = meshes[i].materialIndex;
			if (materialIndex < 0) {
				continue;
			}

			String fileName = readCString(materials[materialIndex].textureName);
			// Runs for every group, including those that are then skipped because their name is
			// empty.
			CompressedTextureLoader.detectCompression(glContext);
			if (fileName == null || fileName.compareTo("") == 0) {
				continue;
			}

			// The cache key is the full name with its extension, so "skin.png" and "skin.jpg" load
			// separately.
			if (textureCache.get(fileName) == null) {

				int[] texIDs = new int[1];
				glContext.glGenTextures(1, texIDs, 0);

				try {

					// fails for names without an extension
					fileName.substring(fileName.indexOf("."));

					// Cuts at the first dot, so "skin.png" becomes "skin"; the loader receives
					// realPath and this base name.
					String name = fileName.substring(0, fileName.indexOf("."));

					CompressedTextureLoader.loadCompressed(glContext, ((Context) contextRef.get()).getAssets(), texIDs[0], realPath, name, textureWrap, textureFilter, true);

					// Cached only after a successful load; on failure the generated id is deleted,
					// neither cached nor assigned.
					textureCache.put(fileName, texIDs[0]);

					materials[materialIndex].textureId = texIDs[0];

				} catch (Exception e) {
					e.printStackTrace();
					glContext.glDeleteTextures(1, texIDs, 0);
				}

			} else {
				// Reuses the id cached under the same file name, so materials that share a texture
				// file share one GL texture.
				materials[materialIndex].textureId = ((Integer) textureCache.get(fileName)).intValue();
			}
		}
	}
	/**
	 * Maps texture file names (String) to GL texture ids (Integer); reset clears it.
	 */
	protected HashMap textureCache = new HashMap();

	/**
	 * Pushes the current modelview matrix and replaces it with modelMatrix; endDraw must be called
	 * to pop it.
	 */
	public void beginDraw(GL10 gl) {
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPushMatrix();
		gl.glLoadMatrixf(modelMatrix, 0);
	}

	/**
	 * Element buffers are unbound inside draw's loop, so only the array buffer is reset here.
	 * Back-face culling with counter-clockwise front faces is left enabled for whatever is drawn
	 * next.
	 */
	public void endDraw(GL10 gl) {
		GL11 gl11 = (GL11) glContext;
		gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
		gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);

		gl.glEnable(GL10.GL_CULL_FACE);
		gl.glFrontFace(GL10.GL_CCW);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPopMatrix();
	}

	/**
	 * Must be called on the GL thread before any method that creates, fills or binds GL objects.
	 */
	public final void bindGl(GL10 gl) {
		glContext = gl;
	}

	protected GL10 glContext;

	public void onCreate() {
	}

	/**
	 * Needs bindGl and a loaded model. The cache is cleared so every material gets a texture id on
	 * this context.
	 */
	public void reset() {
		// Creates new VBOs and clears the cache so every material gets a texture id valid on the
		// current context.
		buildBuffers();
		if (textureCache != null) {
			textureCache.clear();
		}
		loadTextures("models/knife/");
		// translateM multiplies on the right, so the translation happens in the scaled frame: the
		// origin maps to (0, 0, 2.5). The scale flips both x and z, which equals a 180-degree turn
		// about y, so face winding is kept.
		Matrix.setIdentityM(modelMatrix, 0);
		Matrix.scaleM(modelMatrix, 0, -1, 1, -1);
		Matrix.translateM(modelMatrix, 0, 0, 0, -2.5f);
	}

	protected void onAnimationUpdate() {
	}

	protected void restart() {
		rewind();
	}

	/**
	 * Needs joint 0 to have at least four translation keys. animate moves animTime one step from
	 * key 1's time toward key 3's time, then the skinned vertices are uploaded, so this must run
	 * on the GL thread after buildBuffers.
	 */
	public void rewind() {
		animTime = joints[0].translationKeys[1].time;
		float end = joints[0].translationKeys[3].time;
		animate(end);
		updateVertices();
		uploadVertices();
	}

	/**
	 * Unlike resetAnimation, this sets stopRequested; the thread is notified but not joined.
	 */
	public void stop() {
		// Clears animationThread inside the lock, so the static reference and the flags change
		// together as seen by any thread that synchronizes on lock.
		synchronized (lock) {
			playing = false;
			stopRequested = true;
			lock.notify();
			animationThread = null;
		}
	}

	/**
	 * Builds the CPU arrays from the parsed data, wraps them in direct native-order buffers, and
	 * uploads them as two array VBOs plus one element VBO per group. The positions come from
	 * vertices, which after loading are in joint space, not skinned.
	 */
	protected final void buildBuffers() {
		int i;

		vertexPositions = new float[vertexCount * 3];
		for (i = 0; i < vertexCount; i++) {
			vertexPositions[i * 3 + 0] = vertices[i].position[0];
			vertexPositions[i * 3 + 1] = vertices[i].position[1];
			vertexPositions[i * 3 + 2] = vertices[i].position[2];
		}

		texCoords = new float[vertexCount * 2];
		// Texture coordinates are stored per vertex, so when faces that share a vertex carry
		// different coordinates, the last face in faces order wins.
		for (i = 0; i < faceCount; i++) {
			texCoords[faces[i].vertexIndices[0] * 2 + 0] = faces[i].texCoords[0][0];
			texCoords[faces[i].vertexIndices[0] * 2 + 1] = faces[i].texCoords[1][0];

			texCoords[faces[i].vertexIndices[1] * 2 + 0] = faces[i].texCoords[0][1];
			texCoords[faces[i].vertexIndices[1] * 2 + 1] = faces[i].texCoords[1][1];

			texCoords[faces[i].vertexIndices[2] * 2 + 0] = faces[i].texCoords[0][2];
			texCoords[faces[i].vertexIndices[2] * 2 + 1] = faces[i].texCoords[1][2];

		}

		for (i = 0; i < meshCount; i++) {

			meshes[i].indices = new short[meshes[i].triangleCount * 3];
			for (int j = 0; j < meshes[i].triangleCount; j++) {
				// Indices above 32767 wrap when cast to short, for example 40000 becomes -25536;
				// GL reads them as unsigned shorts, so the value is still 40000.
				meshes[i].indices[j * 3 + 0] = (short) faces[meshes[i].triangleIndices[j]].vertexIndices[0];
				meshes[i].indices[j * 3 + 1] = (short) faces[meshes[i].triangleIndices[j]].vertexIndices[1];
				meshes[i].indices[j * 3 + 2] = (short) faces[meshes[i].triangleIndices[j]].vertexIndices[2];
			}
		}

		// GL reads client data from direct buffers in native byte order, unlike the little-endian
		// heap buffers used for parsing.
		ByteBuffer vbb = ByteBuffer.allocateDirect(vertexPositions.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		vertexBuffer = vbb.asFloatBuffer();
		vertexBuffer.position(0);
		vertexBuffer.put(vertexPositions);
		vertexBuffer.position(0);

		ByteBuffer tbb = ByteBuffer.allocateDirect(texCoords.length * 4);
		tbb.order(ByteOrder.nativeOrder());
		texCoordBuffer = tbb.asFloatBuffer();
		texCoordBuffer.position(0);
		texCoordBuffer.put(texCoords);
		texCoordBuffer.position(0);

		for (i = 0; i < meshCount; i++) {
			ByteBuffer ibb = ByteBuffer.allocateDirect(meshes[i].indices.length * 2);
			ibb.order(ByteOrder.nativeOrder());
			meshes[i].indexBuffer = ibb.asShortBuffer();
			meshes[i].indexBuffer.put(meshes[i].indices);
			meshes[i].indexBuffer.position(0);
		}

		int[] buffers = new int[2];
		GL11 gl11 = (GL11) glContext;
		gl11.glGenBuffers(2, buffers, 0);

		vertexVbo = buffers[0];
		texCoordVbo = buffers[1];

		gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, vertexVbo);
		// Marked DYNAMIC_DRAW because uploadVertices replaces this data during animation; texture
		// coordinates and indices stay STATIC_DRAW.
		gl11.glBufferData(GL11.GL_ARRAY_BUFFER, vertexPositions.length * 4, vertexBuffer, GL11.GL_DYNAMIC_DRAW);

		gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, texCoordVbo);
		gl11.glBufferData(GL11.GL_ARRAY_BUFFER, texCoords.length * 4, texCoordBuffer, GL11.GL_STATIC_DRAW);

		// One index VBO per group, in the same order as meshes.
		int[] indexVbos = new int[meshCount];
		gl11.glGenBuffers(meshCount, indexVbos, 0);
		for (i = 0; i < meshCount; i++) {
			meshes[i].indexVbo = indexVbos[i];
			gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, meshes[i].indexVbo);
			gl11.glBufferData(GL11.GL_ELEMENT_ARRAY_BUFFER, meshes[i].indices.length * 2, meshes[i].indexBuffer, GL11.GL_STATIC_DRAW);
		}
	}
	FloatBuffer vertexBuffer;
	FloatBuffer texCoordBuffer;
	float[] vertexPositions;
	float[] texCoords;
	boolean dynamicBuffers = false;
	protected int textureFilter = 9;
	protected int textureWrap = 0;
	int vertexVbo;
	int texCoordVbo;
	/**
	 * Stays at -1 until startAnimation or rewind sets it; it is measured in the same units as the
	 * keyframe times.
	 */
	protected double animTime = -1;
	protected boolean playing = false;
	protected boolean stopRequested = false;
	/**
	 * Monitor used by draw, stop and resetAnimation to notify the animation thread.
	 */
	protected Object lock = new Object();
	protected float startTime = 0;
	protected float endTime = 0;
	protected float maxScale = 10.0f;
	protected float minScale = 0.3f;
	protected int frameCount = 0;
	protected int frame = 0;
	protected int reportedFrame = 0;
	int jointCount;

	/**
	 * Skins each vertex bound to a joint as finalMatrix times (x, y, z, 1), writing into
	 * vertexPositions. Vertices with joint -1 are copied unchanged. uploadVertices must follow
	 * before the result appears on screen.
	 */
	protected final void updateVertices() {
		for (int i = 0; i < vertexCount; i++) {
			if (vertices[i].jointIndex != -1) {
				Joint tr = joints[vertices[i].jointIndex];
				tmpVec4[0] = vertices[i].position[0];
				tmpVec4[1] = vertices[i].position[1];
				tmpVec4[2] = vertices[i].position[2];
				tmpVec4[3] = 1;
				Matrix.multiplyMV(tmpOutVec4, 0, tr.finalMatrix, 0, tmpVec4, 0);
				vertexPositions[i * 3 + 0] = tmpOutVec4[0];
				vertexPositions[i * 3 + 1] = tmpOutVec4[1];
				vertexPositions[i * 3 + 2] = tmpOutVec4[2];
			} else {
				vertexPositions[i * 3 + 0] = vertices[i].position[0];
				vertexPositions[i * 3 + 1] = vertices[i].position[1];
				vertexPositions[i * 3 + 2] = vertices[i].position[2];
			}
		}
	}

	/**
	 * Refills vertexBuffer from vertexPositions, then calls glBufferData with null to replace the
	 * VBO's storage before glBufferSubData copies the new data in; the array buffer is left
	 * unbound afterwards.
	 */
	protected final void uploadVertices() {
		vertexBuffer.clear();
		vertexBuffer.put(vertexPositions);
		vertexBuffer.limit(vertexPositions.length);
		vertexBuffer.position(0);
		GL11 gl11 = (GL11) glContext;
		gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, vertexVbo);
		gl11.glBufferData(GL11.GL_ARRAY_BUFFER, vertexPositions.length * 4, null, GL11.GL_DYNAMIC_DRAW);
		gl11.glBufferSubData(GL11.GL_ARRAY_BUFFER, 0, vertexPositions.length * 4, vertexBuffer);
		gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
	}
	protected Random random = null;

	/**
	 * Only stops playback and wakes the waiting thread; animationThread and stopRequested are left
	 * as they were.
	 */
	public final void resetAnimation() {

		synchronized (lock) {
			playing = false;
			lock.notify();
		}
	}

	/**
	 * Scratch arrays reused on every call to save allocations, so updateVertices and animate must
	 * not run at the same time on one model.
	 */
	protected float[] tmpVec4 = new float[4];
	float[] tmpOutVec4 = new float[4];
	protected float[] tmpMatrixA = new float[16];
	protected float[] tmpMatrixB = new float[16];
	protected float[] tmpMatrixC = new float[16];
	protected float[] tmpMatrixD = new float[16];
	public float[] tmpMatrixE = new float[16];

	public final void setEngine(GameEngine engine) {
		engineRef = new WeakReference(engine);
	}

	/**
	 * Moves time forward and rebuilds each joint's finalMatrix. The joints array is walked in
	 * order, so a parent's matrix must be updated before its children read it.
	 */
	final protected void animate(float time) {
		// Steps by animSpeed unless the step would overshoot time, in which case it clamps. For
		// example, with time 3.0, speed 0.1 and animTime 2.95, it clamps to 3.0 and still poses
		// the joints; on the next call 3.0 >= 3.0, so it becomes 3.1, playing is cleared and the
		// method returns.
		if (animTime + animSpeed <= time || animTime >= time) {
			animTime += animSpeed;
		} else {
			animTime = time;
		}

		if (animTime > time) {
			playing = false;
			return;
		}

		// Transform model by running animation
		for (Joint path : joints) {

			for (int i = 0; i < 16; i++) {
				tmpJointMatrix[i] = 0.0f;
			}

			// Joints without keys take the bind pose by assigning the same array as
			// absoluteMatrix, not a copy.
			if (path.rotationKeyCount == 0 && path.translationKeyCount == 0) {
				path.finalMatrix = path.absoluteMatrix;
			} else {
				//Translation
				int i = 0;
				// Finds the first key at or after animTime; before the first key the first key is
				// used, after the last key the last key is used.
				while (i < path.translationKeyCount && path.translationKeys[i].time < animTime) {
					i++;
				}
				if (i == 0) {
					tmpTranslation[0] = path.translationKeys[i].values[0];
					tmpTranslation[1] = path.translationKeys[i].values[1];
					tmpTranslation[2] = path.translationKeys[i].values[2];
				} else if (i == path.translationKeyCount) {
					tmpTranslation[0] = path.translationKeys[i - 1].values[0];
					tmpTranslation[1] = path.translationKeys[i - 1].values[1];
					tmpTranslation[2] = path.translationKeys[i - 1].values[2];
				} else {
					float deltaT;
					Keyframe q1 = path.translationKeys[i];
					Keyframe q2 = path.translationKeys[i - 1];
					deltaT = (q1.time - q2.time);

					// With keys at 1.0 holding x 0 and 2.0 holding x 2, an animTime of 1.25 gives
					// i = 1, interp 0.25 and x 0.5.
					float interp = (float) (animTime - q2.time) / deltaT;

					tmpTranslation[0] = q2.values[0] + (q1.values[0] - q2.values[0]) * interp;
					tmpTranslation[1] = q2.values[1] + (q1.values[1] - q2.values[1]) * interp;
					tmpTranslation[2] = q2.values[2] + (q1.values[2] - q2.values[2]) * interp;
				}

				// Rotation
				i = 0;
				while (i < path.rotationKeyCount && path.rotationKeys[i].time < animTime) {
					i++;
				}

				if (i == 0) {
					Transforms.fromEuler(tmpJointMatrix, path.rotationKeys[0].values[0], path.rotationKeys[0].values[1], path.rotationKeys[0].values[2]);
				} else if (i == path.rotationKeyCount) {
					Transforms.fromEuler(tmpJointMatrix, path.rotationKeys[i - 1].values[0], path.rotationKeys[i - 1].values[1], path.rotationKeys[i - 1].values[2]);
				} else {
					Keyframe q1 = path.rotationKeys[i];
					Keyframe q2 = path.rotationKeys[i - 1];

					double deltaT = (q1.time - q2.time);

					// The two keys' Euler angles become quaternions and are slerped, so rotation
					// is interpolated along the shortest arc rather than angle by angle.
					float interp = (float) ((animTime - q2.time) / deltaT);

					tmpVecA.fromEuler(q1.values[0], q1.values[1], q1.values[2]);
					tmpVecB.fromEuler(q2.values[0], q2.values[1], q2.values[2]);

					Quaternion.slerp(tmpVecB, tmpVecA, interp, tmpVecC);
					tmpVecC.toMatrix(tmpJointMatrix);

				}

				// Android matrices are column-major, so elements 12 to 14 hold the translation.
				tmpJointMatrix[12] = tmpTranslation[0];
				tmpJointMatrix[13] = tmpTranslation[1];
				tmpJointMatrix[14] = tmpTranslation[2];

				// The keyframe pose is applied on top of the joint's local bind transform, and the
				// result is then placed under the parent's current finalMatrix.
				Matrix.multiplyMM(tmpResultMatrix, 0, path.localMatrix, 0, tmpJointMatrix, 0);

				if (path.parentIndex == -1) {
					System.arraycopy(tmpResultMatrix, 0, path.finalMatrix, 0, 16);
				} else {
					Matrix.multiplyMM(path.finalMatrix, 0, joints[path.parentIndex].finalMatrix, 0, tmpResultMatrix, 0);
				}
			}
		}
	}
	/**
	 * The amount animTime moves per animate call, in keyframe time units; setAnimSpeed replaces
	 * it.
	 */
	protected float animSpeed = 0.1f;

	/**
	 * Builds local, absolute and final matrices in bind pose, then rewrites each vertex bound to a
	 * joint in place, relative to that joint. The loader calls this exactly once, since calling it
	 * again would transform the vertices a second time.
	 */
	private void updateJointMatrices() {

		for (Joint path : joints) {

			path.localMatrix = new float[16];
			Transforms.fromEuler(path.localMatrix, path.rotation[0], path.rotation[1], path.rotation[2]);
			path.localMatrix[12] = path.position[0];
			path.localMatrix[13] = path.position[1];
			path.localMatrix[14] = path.position[2];

			// A parent must come before its children in joints, because its absoluteMatrix is read
			// here.
			if (path.parentIndex != -1) {
				path.absoluteMatrix = new float[16];
				Joint parent = joints[path.parentIndex];
				Matrix.multiplyMM(path.absoluteMatrix, 0, parent.absoluteMatrix, 0, path.localMatrix, 0);
			} else {
				path.absoluteMatrix = new float[16];
				System.arraycopy(path.localMatrix, 0, path.absoluteMatrix, 0, 16);
			}
			path.finalMatrix = new float[16];
			System.arraycopy(path.absoluteMatrix, 0, path.finalMatrix, 0, 16);
		}

		// now traverse through all the vertices,
		// find its associated joint,
		// and move the vertex into that joint's local frame
		for (Ms3dVertex vertex : vertices) {

			// (byte) 0xff equals -1, the same "no joint" marker that updateVertices checks.
			if (vertex.jointIndex != (byte) 0xff) {
				Joint path = joints[vertex.jointIndex];

				float[] tmp = path.finalMatrix;

				// undo the joint translation
				Transforms.untranslate(tmp, vertex.position);

				// rotate the vertex
				Transforms.rotateVector(tmp, vertex.position);
			}
		}
	}
	/**
	 * Scratch storage for animate, shared by every joint in a pass.
	 */
	float[] tmpTranslation = new float[3];
	float[] tmpJointMatrix = new float[16];
	float[] tmpResultMatrix = new float[16];
	Quaternion tmpVecA = new Quaternion();
	Quaternion tmpVecB = new Quaternion();
	Quaternion tmpVecC = new Quaternion();
}
