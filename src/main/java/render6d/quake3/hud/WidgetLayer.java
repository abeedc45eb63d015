/*
 * Lets HUD widgets paint on a Canvas and shows a bitmap as one textured quad over the OpenGL view.
 * Each draw has every added widget paint on the canvas from setCanvas, uploads the bitmap from
 * setBitmap into the layer's texture, and draws the quad under an orthographic projection in view
 * coordinates. Setup order matters: set the bitmap, the public position fields and the quad size,
 * then call initBuffers on the GL thread, which bakes them into buffer objects, then call
 * setCanvas before the first draw.
 */
package render6d.quake3.hud;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.ETC1;
import android.opengl.ETC1Util.ETC1Texture;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Iterator;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public final class WidgetLayer
{
	Bitmap bitmap = null;
	Context context;
	public int posX;
	public int posY;
	public float quadWidth;
	public float quadHeight;
	float viewWidth;
	float viewHeight;
	GL10 gl;
	int[] textureIds;
	Canvas canvas = null;
	FloatBuffer vertexBuffer; //Points
	FloatBuffer texCoordBuffer;	//UV mapping
	int vertexBufferId; //Vertex buffer objects
	int texCoordBufferId;
	int frameCount = 0;
	
	//etc1
	ByteBuffer pixelBuffer = null;
	ByteBuffer etcBuffer = null;
	
	boolean useEtc1;
	boolean etcDirty;
	ETC1Texture etcTexture = null;
	
	boolean blend = false;
	Vector widgets = new Vector();
	
	public WidgetLayer(GL10 gl, Context context, float viewWidth, float viewHeight)
	{
		useEtc1 = false;
		etcDirty = false;
		this.gl = gl;
		this.context = context;
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
	}
	
	private void encodeEtc1()
	{
		// Pixel size 2 and a stride of width*2 read the pixels as 16-bit RGB, so the bitmap must
		// use 2 bytes per pixel. etcBuffer is sized from quadWidth and quadHeight, so the bitmap
		// must also match the quad size.
		ETC1.encodeImage(pixelBuffer, bitmap.getWidth(), bitmap.getHeight(), 2, bitmap.getWidth() * 2, etcBuffer);
		etcTexture = new ETC1Texture(bitmap.getWidth(), bitmap.getHeight(), etcBuffer);
	}
	
	public void initBuffers()
	{
		// Corners in view coordinates with y up, since draw's projection puts 0 at the bottom.
		// E.g. posX 0, posY 0 and a 512x256 quad give (0,256), (512,256), (0,0), (512,0), which
		// the strip order turns into two triangles, with t = 0 on the top corners.
		float x1 = posX;
		float y1 = posY;
		float x2 = posX + quadWidth;
		float y2 = posY + quadHeight;	
		
		float[] vertices = 
		{
				x1, y2, 0.0f, 		//top left
				x2, y2, 0.0f, 		//top right
				x1, y1, 0.0f, 		//bottom left
				x2, y1, 0.0f,	 	//bottom right
		};
		
		//Create vector buffer
		ByteBuffer buffer = ByteBuffer.allocateDirect(vertices.length * 4);
		buffer.order(ByteOrder.nativeOrder());

		this.vertexBuffer = buffer.asFloatBuffer();
		this.vertexBuffer.put(vertices);
		this.vertexBuffer.position(0);

		/**
		 *  Define indices, texture coordinates here: Note, texture coordinates are broken into 
		 *  one buffer per texture.
		 */
		float[] texCoords = 
		{
				//texture s,t pairs set per vertex
				0.0f, 0.0f,
				1.0f, 0.0f,
				0.0f, 1.0f,
				1.0f, 1.0f,
		};

		//Create texture coord buffer
		ByteBuffer byteBuf = ByteBuffer.allocateDirect(texCoords.length * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		this.texCoordBuffer  = byteBuf.asFloatBuffer();
		this.texCoordBuffer.put(texCoords);
		this.texCoordBuffer.position(0);

		// Generate texture pointers
		this.textureIds = new int[1];
		// Only the texture name is created here; the first draw allocates its storage.
		this.gl.glGenTextures(1, this.textureIds, 0);
		
		//Image buffer pixels
		pixelBuffer = ByteBuffer.allocateDirect(bitmap.getRowBytes() * bitmap.getHeight());
		pixelBuffer.order(ByteOrder.nativeOrder());
		pixelBuffer.position(0);
		
		etcBuffer = ByteBuffer.allocateDirect(ETC1.getEncodedDataSize((int)quadWidth, (int)quadHeight)).order(ByteOrder.nativeOrder());
		
		//Create vertex buffer object
		GL11 gl11 = (GL11) gl; 

		int[] buffers = new int[1];
		gl11.glGenBuffers(1, buffers, 0);
		this.vertexBufferId = buffers[0];

		gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, vertexBufferId);
		// GL_STATIC_DRAW copies the corners now, so later changes to posX, posY, quadWidth or
		// quadHeight show only after initBuffers runs again.
		gl11.glBufferData(GL11.GL_ARRAY_BUFFER, vertices.length * 4, vertexBuffer, GL11.GL_STATIC_DRAW);

		int[] textureBuffers = new int[1];
		gl11.glGenBuffers(1, textureBuffers, 0);
		this.texCoordBufferId = textureBuffers[0];
		gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, texCoordBufferId);
		gl11.glBufferData(GL11.GL_ARRAY_BUFFER, texCoords.length * 4, texCoordBuffer, GL11.GL_STATIC_DRAW);
	}
	
	public void setBitmap(Bitmap bitmap)
	{
		// initBuffers reads this bitmap's size, so the bitmap must be set before it runs.
		this.bitmap = bitmap;
	}
	
	public void setCanvas(Canvas c)
	{
		canvas = c;
	}
	
	public void draw(GL10 gl10) 
	{	
		//Array pointers
		gl10.glEnableClientState (GL10.GL_VERTEX_ARRAY);
		gl10.glEnableClientState (GL10.GL_TEXTURE_COORD_ARRAY);

		//Setup vertex buffer object
		GL11 gl11 = (GL11)gl10; 
		gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, vertexBufferId);
		gl11.glVertexPointer(3, GL10.GL_FLOAT, 0, 0);

		//Setup texture coordinates buffer object
		gl11.glClientActiveTexture(GL10.GL_TEXTURE0);
		gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, texCoordBufferId);
		gl11.glTexCoordPointer(2, GL10.GL_FLOAT, 0, 0);

		// disable the culling
		gl10.glDisable(GL10.GL_CULL_FACE);
		
		// save the current projection matrix
		gl10.glMatrixMode(GL10.GL_PROJECTION);
		gl10.glPushMatrix();

		// load a fresh one
		gl10.glLoadIdentity();

		// set an ortho projection: use also screen coordinates. 
		// (basically overlapping your opengl view with a 2d view)
		gl10.glOrthof(0.0f, viewWidth, 0.0f, viewHeight, 0.0f, 1.0f);

		// save the current modelview matrix
		gl10.glMatrixMode(GL10.GL_MODELVIEW);
		gl10.glPushMatrix();

		// reset it
		gl10.glLoadIdentity();

		// Widgets paint in the order they were added, before the upload below, so what they change
		// in the bitmap this frame is uploaded this frame.
		Iterator i = widgets.iterator();
		while(i.hasNext())
			((Widget)i.next()).draw(canvas);
		
		gl10.glActiveTexture(GL10.GL_TEXTURE0);
		gl10.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
		gl10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);

		gl10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

		gl10.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);
		
		if(useEtc1)
		{
			// Re-encodes only when etcDirty is set or nothing has been encoded yet, and clears the
			// flag after uploading.
			if(etcDirty || etcTexture == null)
			{			
				// The first frame allocates the texture with a full upload; later frames replace
				// its contents in place with a sub-image of the same size.
				if(frameCount == 0)
				{
					bitmap.copyPixelsToBuffer(pixelBuffer);
					pixelBuffer.position(0);
					
					encodeEtc1();
					
					gl11.glCompressedTexImage2D(GL10.GL_TEXTURE_2D, 0, ETC1.ETC1_RGB8_OES, etcTexture.getWidth(), etcTexture.getHeight(), 
						0, etcTexture.getData().capacity(), etcTexture.getData());
				}
				else
				{	
					bitmap.copyPixelsToBuffer(pixelBuffer);
					pixelBuffer.position(0);
					
					encodeEtc1();
					
					gl11.glCompressedTexSubImage2D(GL10.GL_TEXTURE_2D, 0, 0, 0, etcTexture.getWidth(),
					 etcTexture.getHeight(), ETC1.ETC1_RGB8_OES, etcTexture.getData().capacity(), etcTexture.getData());
				}
				etcDirty = false;
			}
		}
		else
		{
			// Without ETC1, the whole bitmap is uploaded on every frame, with the same first-frame
			// rule.
			if(frameCount == 0)
				GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
			else
				GLUtils.texSubImage2D(GL10.GL_TEXTURE_2D, 0, 0, 0, bitmap);
		}
		
		// initBuffers does not reset this counter, so only the very first draw does a full
		// allocation.
		frameCount++;
		
		if(blend)
		{
			gl10.glEnable(GL10.GL_BLEND);
			// With (ONE, ONE_MINUS_SRC_COLOR), a black source pixel gives 0 + dest*(1-0) = dest,
			// so black areas leave the scene unchanged and brighter ones add over it. Depth
			// testing is off so the scene's depth cannot hide the quad.
			gl10.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_COLOR);
			gl10.glDisable(GL10.GL_DEPTH_TEST);
		}
		
		gl10.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		
		if(blend)
		{
			gl10.glDisable(GL10.GL_BLEND);
			gl10.glEnable(GL10.GL_DEPTH_TEST);
		}

		//Disable vertex array object
		gl11 = (GL11)gl; 
		// Binding 0 makes later vertex pointers read client memory again, not this layer's
		// buffers.
		gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
		gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);

		// restore the projection matrix
		gl10.glMatrixMode(GL10.GL_PROJECTION);
		// These pops match the pushes above, so the caller's projection and modelview come back
		// unchanged.
		gl10.glPopMatrix();

		// restore the modelview matrix
		gl10.glMatrixMode(GL10.GL_MODELVIEW);
		gl10.glPopMatrix();

		// re-enable the culling
		gl10.glEnable(GL10.GL_CULL_FACE);
	}
	
	public void addWidget(Widget w)
	{
		w.screenWidth = viewWidth;
		w.screenHeight = viewHeight;
		widgets.add(w);
	}
	
	public void setBlend(boolean value)
	{
		blend = value;
	}
	
	public void disableEtc1()
	{
		useEtc1 = false;
	}
	
	public void reloadTexture(GL10 gl10)
	{
		gl10.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
		gl10.glBindTexture(GL10.GL_TEXTURE_2D, 0);
		
		// Makes a new texture name and uploads the full bitmap into it. frameCount is not reset,
		// so the next draw updates this storage with a sub-image upload.
		textureIds = new int[1];
		gl.glGenTextures(1, this.textureIds, 0);
		
		gl10.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
		gl10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);

		gl10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

		gl10.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);
		
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
	}
	
	public void removeWidget(Widget w)
	{
		// Removes the first entry equal to w; nothing changes if w was never added.
		widgets.remove(w);
	}
}
