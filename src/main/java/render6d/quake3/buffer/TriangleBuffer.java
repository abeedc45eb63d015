/*
 * Copies count indices, starting at index, from a shared int array, shifts each by vertexBase,
 * narrows them to 16-bit shorts and uploads them to one GL buffer. draw binds that buffer as the
 * element array and draws indexCount indices as triangles from vertex arrays the caller has set
 * up.
 */
package render6d.quake3.buffer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public final class TriangleBuffer
{
	int vbo;

	int indexCount;
	int triangleCount;
	private ShortBuffer indexBuffer;
	
	public final void build(GL10 gl, int vertexBase, int index, int count, int[] indexes) {
		this.indexCount = count;
		GL11 gl11 = (GL11) gl;
		int[] homBufIds = new int[1];
		gl11.glGenBuffers(1, homBufIds, 0);
		this.vbo = homBufIds[0];
 
		// The loop steps by 3. For example, vertexBase 100, index 12 and count 6 copy
		// indexes[12..17], each plus 100.
		triangleCount = count / 3;
		// Offset each triangle's indices by the vertex base.
		short[] indices = new short[count];
		for (int i = 0; i < count; i+=3)
		{
			int i0 = indexes[index + 0];
			int i1 = indexes[index + 1];
			int i2 = indexes[index + 2];
			// Sums above 32767 turn negative in the cast, but read as GL_UNSIGNED_SHORT they still
			// address vertices up to 65535.
			indices[i + 0] = (short)(i0 + vertexBase);
			indices[i + 1] = (short)(i1 + vertexBase);
			indices[i + 2] = (short)(i2 + vertexBase);
			index += 3;
		}
		
		ByteBuffer byteBuf = ByteBuffer.allocateDirect(indices.length * 2);
		byteBuf.order(ByteOrder.nativeOrder());
		indexBuffer = byteBuf.asShortBuffer();
		indexBuffer.put(indices);
		indexBuffer.position(0);
		
 		gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, vbo);
		gl11.glBufferData(GL11.GL_ARRAY_BUFFER, indices.length * 2, indexBuffer, GL11.GL_STATIC_DRAW);
		
		gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
	}

	public final void draw(GL11 gl)
	{
		gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, vbo);
		gl.glDrawElements(GL10.GL_TRIANGLES, indexCount, GL10.GL_UNSIGNED_SHORT, 0);
		gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
	}
}
