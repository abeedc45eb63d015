/*
 * Paints a frame rate as green monospace text at (x, y) on a HUD canvas, using the string that
 * setFps builds.
 */
package render6d.quake3.hud;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

public final class FpsCounter extends Widget
{
	int lastFps = -1;
	String text = "";
	Paint paint = new Paint();
	int size = 0;
	
	public FpsCounter(int textSize)
	{
		paint.setColor(Color.GREEN);
		paint.setTextSize(textSize);
		
		paint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
		
		paint.getTextSize();
	}
	
	public void setFps(float f)
	{
		// The cast truncates: 59.9 shows as fps:59.
		text = "fps:"+(int)f;
	}

	public void draw(Canvas c)
	{
		c.drawText(text, x, y, paint);
	}
}
