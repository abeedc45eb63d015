/*
 * Tessellates one patch of nine control points into a 6 by 6 vertex grid and uploads it to GL
 * buffer objects. build blends the points with quadratic weights, first down the control columns
 * and then across the rows. It then builds triangle-strip indices, converts them to a plain
 * triangle list, and stores positions, texture coordinates and indices in three VBOs. controlGrid
 * must be filled with all nine points, and build must run with a current GL11 context, before draw
 * is called.
 */
package render6d.quake3.buffer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import render6d.quake3.model.BspVertex;

public final class BezierPatch
{
	/**
	 * Row-major control points. Each BspVertex carries the position, and its texCoord.x and
	 * texCoord.y carry texture coordinates.
	 */
	public BspVertex[] controlGrid = new BspVertex[9];
	public int rowCount = 0;
	public int colCount = 0;

	BspVertex[] vertices;

	/**
	 * Subdivisions per side. build fixes this at 5, giving 6 vertices per row and 36 in all.
	 */
	int tessLevel;
	protected float[] positions;
	protected float[] texCoords;
	int positionVbo;
	int texCoordVbo;
	int indexVbo;
	int triangleCount;
	int stripWidth;
	short[] indices;
	short[] triangleIndices;
	private FloatBuffer positionBuffer;
	private FloatBuffer texCoordBuffer;
	private ShortBuffer indexBufferData;

	public final int getTriangleCount()
	{
		return triangleCount;
	}

	public final int getVertexCount()
	{
		return vertices.length;
	}

	public final boolean build(GL10 gl)
	{
		tessLevel = 5;

		// 1. First build the vertices for a given tesselation level.
		BspVertex[] tmpControls = new BspVertex[3];
		// (5 + 1) * (5 + 1) = 36 vertices, stored row by row.
		vertices = new BspVertex[(tessLevel + 1) * (tessLevel + 1)];

		// Bottom row.
		for (int i = 0; i <= tessLevel; i++)
		{
			// a runs 0, 0.2, and so on up to 1. The weights b*b, 2*b*a and a*a always sum to 1;
			// for example, a = 0.2 gives 0.64, 0.32 and 0.04.
			float a = i / (float)tessLevel;
			float b = 1 - a;
			// Row 0 is the curve through control points 0, 3 and 6. It is the a = 0 case of the
			// loop below, where tmpControls reduce to exactly those points.
			vertices[i] = controlGrid[0].lerp(b * b).combine(controlGrid[3].lerp(2 * b * a)).combine(controlGrid[6].lerp(a * a));
		}

		// Remaining rows.
		for (int i = 1; i <= tessLevel; i++)
		{
			float a = i / (float)tessLevel;
			float b = 1 - a;
			// Each control row of three points collapses to one point at parameter a. Those three
			// points are then blended across by v.
			tmpControls[0] = controlGrid[0].lerp(b * b).combine(controlGrid[1].lerp(2 * b * a)).combine(controlGrid[2].lerp(a * a));
			tmpControls[1] = controlGrid[3].lerp(b * b).combine(controlGrid[4].lerp(2 * b * a)).combine(controlGrid[5].lerp(a * a));
			tmpControls[2] = controlGrid[6].lerp(b * b).combine(controlGrid[7].lerp(2 * b * a)).combine(controlGrid[8].lerp(a * a));

			for (int j = 0; j <= tessLevel; j++)
			{
				float v = j / (float)tessLevel;
				float w = 1.0f - v;
				// Vertex (i, j) lands at 6 * i + j, so i = 2 and j = 3 gives index 15.
				vertices[(tessLevel + 1) * i + j] = tmpControls[0].lerp(w * w).combine(tmpControls[1].lerp(2 * w * v)).combine(tmpControls[2].lerp(v * v));
			}
		}


		// 2. Generate the Triangle Strip indexes for this surface.
		indices = new short[(tessLevel) * (tessLevel + 1) * 2];
		// Each strip row interleaves two vertex rows, 12 entries per row and 60 in all. Entry 2k
		// holds the vertex one row up and entry 2k + 1 the vertex in the current row, so row 0,
		// col 0 gives 6 and then 0.
		for (int row = 0; row < tessLevel; row++)
		{
			for (int col = 0; col <= tessLevel; col++)
			{
				indices[((tessLevel + 1) * row + col) * 2 + 1] = (short)((tessLevel + 1) * row + col);
				indices[((tessLevel + 1) * row + col) * 2] = (short)((row + 1) * (tessLevel + 1) + col);
			}
		}

		// Copy positions and texture coordinates into flat arrays.
		positions = new float[vertices.length * 3];
		texCoords = new float[vertices.length * 2];
		for (int i = 0; i < vertices.length; i++)
		{
			positions[i * 3 + 0] = vertices[i].position.x;
			positions[i * 3 + 1] = vertices[i].position.y;
			positions[i * 3 + 2] = vertices[i].position.z;
			texCoords[i * 2 + 0] = vertices[i].texCoord.x;
			texCoords[i * 2 + 1] = vertices[i].texCoord.y;
		}
		
		// set up vertex buffer object
		ByteBuffer byteBuf = ByteBuffer.allocateDirect(positions.length * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		positionBuffer = byteBuf.asFloatBuffer();
		positionBuffer.put(positions);
		positionBuffer.position(0);
		
		// set up texture coordinate buffer
		byteBuf = ByteBuffer.allocateDirect(texCoords.length * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		texCoordBuffer = byteBuf.asFloatBuffer();
		texCoordBuffer.put(texCoords);
		texCoordBuffer.position(0);
		GL11 gl11 = (GL11)gl;
		int[] homBufIds = new int[1];
		// homBufIds is reused for each generated name, so each id is copied into its field
		// straight away.
		gl11.glGenBuffers(1, homBufIds, 0);
		positionVbo = homBufIds[0];
		gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, positionVbo);
		gl11.glBufferData(GL11.GL_ARRAY_BUFFER, positions.length * 4, positionBuffer, GL11.GL_STATIC_DRAW);

		gl11.glGenBuffers(1, homBufIds, 0);
		texCoordVbo = homBufIds[0];
		gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, texCoordVbo);
		gl11.glBufferData(GL11.GL_ARRAY_BUFFER, texCoords.length * 4, texCoordBuffer, GL11.GL_STATIC_DRAW);

		// Triangles per strip row at this tesselation level.
		this.stripWidth = (tessLevel + 1) * 2 - 2;
		// How many triangles are generated with this.
		this.triangleCount = this.stripWidth * tessLevel;
		// Convert the triangle strips into a triangle list of 16-bit indices.
		triangleIndices = new short[this.triangleCount * 3];

		// Row y's triangles start at 10 * y * 3 = 30y. The local stripWidth of 12 shadows the
		// field and steps through the 12 strip entries of row y. Each triangle is three
		// consecutive strip entries, which gives 1 + 9 = 10 triangles per row and 50 in all.
		for (int y = 0; y < tessLevel; y++)
		{
			int base = this.stripWidth * y * 3;
			int stripWidth = (tessLevel + 1) * 2;
			// Create the first triangle.
			triangleIndices[base + 0] = indices[y * stripWidth + 0];
			triangleIndices[base + 1] = indices[y * stripWidth + 1];
			triangleIndices[base + 2] = indices[y * stripWidth + 2];
			int count = 3;

			// Create a triangle for the i'th vertex.
			for (int i = 3; i < stripWidth; i++)
			{
				triangleIndices[count + base] = indices[y * stripWidth + i - 2]; ++count;
				triangleIndices[count + base] = indices[y * stripWidth + i - 1]; ++count;
				triangleIndices[count + base] = indices[y * stripWidth + i]; ++count;
			}
		}

		// The strip indices are needed only for this conversion, so they are released.
		indices = null;
		
		// set up index buffer object
		byteBuf = ByteBuffer.allocateDirect(triangleIndices.length * 2);
		byteBuf.order(ByteOrder.nativeOrder());
		indexBufferData = byteBuf.asShortBuffer();
		indexBufferData.put(triangleIndices);
		indexBufferData.position(0);
		gl11.glGenBuffers(1, homBufIds, 0);
		indexVbo = homBufIds[0];
		gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, indexVbo);
		gl11.glBufferData(GL11.GL_ARRAY_BUFFER, triangleIndices.length * 2, indexBufferData, GL11.GL_STATIC_DRAW);

		// Always returns true.
		return true;
	}

	// Draw the patch from its buffer objects.
	public final void draw(GL10 gl)
	{
		// Pointer offsets of 0 read from the start of each bound VBO. This method does not enable
		// client arrays or bind a texture.
		GL11 gl11 = (GL11) gl;
		// set the vertex pointer
		gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, positionVbo);
		gl11.glVertexPointer(3, GL10.GL_FLOAT, 0, 0);

		// set the texcoord pointer
		gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, texCoordVbo);
		gl11.glTexCoordPointer(2, GL10.GL_FLOAT, 0, 0);

		// draw
		gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, indexVbo);
		// 50 triangles times 3 gives 150 indices at level 5.
		gl11.glDrawElements(GL10.GL_TRIANGLES, triangleCount * 3, GL10.GL_UNSIGNED_SHORT, 0);
		// Unbinding both targets stops later client-side array draws from reading out of these
		// buffers.
		gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
		gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);

		gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
	}
}
