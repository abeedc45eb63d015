/*
 * A textured quad whose base bitmap is copied into an RGB_565 buffer, with green text drawn on top
 * of it. When dirty is set, draw uploads the buffer with texSubImage2D and clears the flag. It
 * then binds the texture and draws the quad as a four-vertex strip. With blend on, blending is
 * enabled and the depth test is turned off around the draw, and both are restored afterwards.
 */
package render6d.quake3.hud;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;

/**
 * display text on top of a base texture
 */
public final class TextTexture extends TexturedQuad{

	
	String text = "";
	int textSize = 20;
	/**
	 * When true, the next draw uploads the buffer and resets this to false.
	 */
	boolean dirty = false;
	
	Canvas canvas = null;
	Paint paint = new Paint();
	
	Bitmap buffer = null;
	
	
	public TextTexture(GL10 gl, Context context, float w, float h, String textureFile) {
		super(gl, context, w, h, textureFile);
		
		paint.setColor(Color.GREEN);
		paint.setTextSize(textSize);
		paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
		
	
		secondBitmap = bitmap;
		
		
		
		// The buffer matches the base bitmap's size, so an upload at offset 0,0 covers the same
		// region.
		buffer = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.RGB_565);
		
		canvas = new Canvas(buffer);
		canvas.drawBitmap(bitmap, 0, 0, null);
		// The baseline at y = textSize (20) keeps the glyphs inside the top edge.
		canvas.drawText("100", 1f, textSize, paint);
		
	}
	
	@Override
	public final void draw(GL10 gl) {
		beginDraw(gl);
		{
			
			gl.glActiveTexture(GL10.GL_TEXTURE0);
			
			if(dirty){
				GLUtils.texSubImage2D(GL10.GL_TEXTURE_2D, 0, 0, 0, buffer);
				dirty = false;
			}
			
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
			if(blend){
				gl.glEnable(GL10.GL_BLEND);
				// The source is added in full and the destination is scaled by the inverse of the
				// source colour. Without a depth test, the quad is not rejected by earlier depth
				// values.
				gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_COLOR);

				gl.glDisable(GL10.GL_DEPTH_TEST);
			}
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			
			if(blend){
				gl.glDisable(GL10.GL_BLEND);
				gl.glEnable(GL10.GL_DEPTH_TEST);
			}
		}
		endDraw(gl);

		
	}

}
