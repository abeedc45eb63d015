package render6d.quake3.hud;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Quad in screen units under an orthographic projection with the origin at bottom-left. Two
 * textures are created, and secondTexture picks which one is bound each draw.
 */
public class TexturedQuad
{
	GL10 gl10;
	Context context;
	float screenWidth;
	float screenHeight;
	public int posX = 50;
	public int posY = 50;
	public float width;
	public float height;
	int textureIndex = 0;
	Bitmap bitmap = null;
	boolean blend = false;
	volatile boolean hit = false;
	
	int[] textureIds;
	boolean secondTexture = false;
	Bitmap secondBitmap = null;
	
	/**
	 * Size comes from the first bitmap. buildQuad also uploads secondBitmap, so it is needed before
	 * buildQuad.
	 */
	public TexturedQuad(GL10 gl10, Context context, float screenWidth, float screenHeight, Bitmap bitmap, Bitmap secondBitmap)
	{
		this.gl10 = gl10;
		this.context = context;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.bitmap = bitmap;
		this.secondBitmap = secondBitmap;
		
		this.width = this.bitmap.getWidth();
		this.height = this.bitmap.getHeight();	
	}
	
	public TexturedQuad(GL10 gl10, Context context, float screenWidth, float screenHeight, String bitmapPath)
	{
		this.gl10 = gl10;
		this.context = context;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		
		try 
		{
			InputStream in = this.context.getAssets().open(bitmapPath);
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} 
		catch (IOException e1)
		{
			e1.printStackTrace();
		}
		
		this.width = bitmap.getWidth();
		this.height = bitmap.getHeight();	
		// The one image serves as both textures that buildQuad uploads.
		this.secondBitmap = bitmap;
	}

	public void setSecondTexture(boolean value)
	{
		this.secondTexture = value;
	}
	
	/**
	 * Must run on the GL thread with a current context. Position and size are baked into the
	 * buffer object here, so setPosition and setSize take effect on screen only when buildQuad runs
	 * again.
	 */
	public void buildQuad()
	{
		/*
		 * Top left index: 0
		 * Top right index: 1
		 * Bottom left index: 2
		 * Bottom right index: 3
		 * 
		 */
		float x1 = posX;
		float y1 = posY;
		float x2 = posX+width;
		float y2 = posY+height;
				
		// The order TL, TR, BL, BR forms two triangles for GL_TRIANGLE_STRIP. Bitmap rows upload
		// top-first, so t=0 at the top keeps the image upright.
		float[] vertices = 
		{
				x1, y1+height, 0.0f, 		//top left
				x2, y2, 0.0f, 				//top right
				x1, y1, 0.0f, 				//bottom left
				x2, y1, 0.0f,	 			//bottom right
		};
		
		//Create vector buffer
		ByteBuffer buffer = ByteBuffer.allocateDirect(vertices.length * 4);
		// Four bytes per float; GL reads direct buffers in native byte order.
		buffer.order(ByteOrder.nativeOrder());

		this.vertexBuffer = buffer.asFloatBuffer();
		this.vertexBuffer.put(vertices);
		// Rewound so that glBufferData copies from the first float.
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

		//create texture coord buffer
		ByteBuffer byteBuf = ByteBuffer.allocateDirect(texCoords.length * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		this.texCoordBuffer  = byteBuf.asFloatBuffer();
		this.texCoordBuffer.put(texCoords);
		this.texCoordBuffer.position(0);

		// generate texture pointers
		this.textureIds = new int[2];

		// set active texture 0
		this.gl10.glActiveTexture(GL10.GL_TEXTURE0);

		// create first texture
		this.gl10.glGenTextures(2, this.textureIds, 0);
		// textureIds[0] receives bitmap and textureIds[1] receives secondBitmap; both names come
		// from the single call above.
		this.gl10.glBindTexture(GL10.GL_TEXTURE_2D, this.textureIds[0]);

		// set filtering for first texture
		this.gl10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		this.gl10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);

		//set wrap mode for first texture
		this.gl10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		this.gl10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

		//set texture environment mode for first texture
		this.gl10.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);

		//load first texture
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);

		// create second texture
		this.gl10.glBindTexture(GL10.GL_TEXTURE_2D, this.textureIds[1]);

		// set filtering for second texture
		this.gl10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		this.gl10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);

		//set wrap mode for second texture
		this.gl10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		this.gl10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

		//set texture environment mode for second texture
		this.gl10.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);

		//load second texture
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, secondBitmap, 0);
		
		//Create vertex buffer object
		GL11 gl11 = (GL11) gl10; 

		int[] buffers = new int[1];
		gl11.glGenBuffers(1, buffers, 0);
		this.vertexBufferId = buffers[0];

		gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, vertexBufferId);
		// 12 floats times 4 gives 48 bytes; the texture coordinates below take 8 times 4, or 32
		// bytes.
		gl11.glBufferData(GL11.GL_ARRAY_BUFFER, vertices.length * 4, vertexBuffer, GL11.GL_STATIC_DRAW);

		int[] textureBuffers = new int[1];
		gl11.glGenBuffers(1, textureBuffers, 0);
		this.texCoordBufferId = textureBuffers[0];
		gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, texCoordBufferId);
		gl11.glBufferData(GL11.GL_ARRAY_BUFFER, texCoords.length * 4, texCoordBuffer, GL11.GL_STATIC_DRAW);
	}
	
	public void enableBlend()
	{
		blend = true;
	}
	
	public void setSize(int width, int height)
	{
		this.width = width;
		this.height = height;
	}
	
	public void setPosition(int x, int y)
	{
		this.posX = x;
		this.posY = y;
	}
	
	/**
	 * Bounds use the bitmap's own size, not width/height from setSize. A hit returns 1 and sets
	 * hit until clearHit.
	 */
	public int hitTest(float x, float y)
	{
		if(x >= posX && x <= posX+this.bitmap.getWidth() &&
		   y >= posY && y <= posY+this.bitmap.getHeight())
		{
			hit = true;
			return 1;
		}
		
		return -1;
	}
	
	public int clearHit()
	{
		if(hit)
		{
			hit = false;
			// Returns -1 whether or not a hit was set.
			return -1;
		}
		
		return -1;
	}
	
	public boolean isHit()
	{
		return hit;
	}
	
	public void beginDraw(GL10 gl10)
	{
		//Enable vertex and texture coordinate pointers
		gl10.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl10.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		// set the vertex pointer to the vertex buffer
		GL11 gl11 = (GL11) gl10;
		gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, vertexBufferId);
		gl11.glVertexPointer(3, GL10.GL_FLOAT, 0, 0);

		// Select current texture coordinate array
		gl11.glClientActiveTexture(GL10.GL_TEXTURE0);
		gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, texCoordBufferId);
		gl11.glTexCoordPointer(2, GL10.GL_FLOAT, 0, 0);
		
		// disable the culling
		gl10.glDisable(GL10.GL_CULL_FACE);
		
		// save the current projection matrix
		gl10.glMatrixMode(GL10.GL_PROJECTION);
		// beginDraw leaves the projection and modelview matrices both pushed, so every call needs
		// a matching endDraw to pop them.
		gl10.glPushMatrix();

		// load a fresh one
		gl10.glLoadIdentity();

		// set an ortho projection: use also screen coordinates. 
		// (basically overlapping your opengl view with a 2d view)
		gl10.glOrthof(0.0f, screenWidth, 0.0f, screenHeight, 0.0f, 1.0f);

		// save the current modelview matrix
		gl10.glMatrixMode(GL10.GL_MODELVIEW);
		gl10.glPushMatrix();

		// reset it
		gl10.glLoadIdentity();
	}
	
	public void draw(GL10 gl10)
	{
		beginDraw(gl10);
		
		// set active texture 0, bind its texture id
		gl10.glActiveTexture(GL10.GL_TEXTURE0);
		
		if(!secondTexture)
			gl10.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
		else
			gl10.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[1]);
	
		// draw quad
		if(blend)
		{
			// Depth test is off so that scene depth cannot hide the quad. It is switched back on
			// afterwards whatever its state was before.
			gl10.glDisable(GL10.GL_DEPTH_TEST);
			gl10.glEnable(GL10.GL_BLEND);
			// ONE, ONE_MINUS_SRC_COLOR: dark texels leave the background visible and bright texels
			// cover it.
			gl10.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_COLOR);
			
			gl10.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			
			gl10.glDisable(GL10.GL_BLEND);
			gl10.glEnable(GL10.GL_DEPTH_TEST);
		}
		else
		{
			gl10.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		}
		
		endDraw(gl10);
	}
	
	public void endDraw(GL10 gl10)
	{
		GL11 gl11 = (GL11) this.gl10;
		gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
		gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);

		// restore the projection matrix
		gl10.glMatrixMode(GL10.GL_PROJECTION);
		gl10.glPopMatrix();

		// restore the modelview matrix
		gl10.glMatrixMode(GL10.GL_MODELVIEW);
		// Culling is enabled on exit even if it was off before beginDraw.
		gl10.glPopMatrix();

		// re-enable the culling
		gl10.glEnable(GL10.GL_CULL_FACE);
	}
	
	//Points
	FloatBuffer vertexBuffer;
	//UV mapping
	FloatBuffer texCoordBuffer;
	
	//Vertex buffer objects
	int vertexBufferId;
	int texCoordBufferId;
}
