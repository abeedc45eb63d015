/*
 * Draws a number as text on a HUD canvas. setValue turns the number into a string once, so draw
 * only paints it, and setBounds takes the widget's size from an icon image read from the assets in
 * the constructor.
 */
package render6d.quake3.hud;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Shows a counter value, such as health or ammo, as green bold text with its baseline at (x, y).
 */
public final class CounterWidget extends Widget
{
	int lastValue = -1;
	Paint paint = new Paint();
	int textSize = 18;
	Bitmap icon = null;
	
	int value = 100;
	String text = "";
	WeakReference contextRef;
	
	public CounterWidget(Context context)
	{
		contextRef = new WeakReference<Context>(context);
		
		paint.setColor(Color.GREEN);
		paint.setTextSize(textSize);
		
		paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
		
		// Read back from the paint so the field holds the size the paint actually uses.
		textSize = (int)paint.getTextSize();
		
		try
		{
			InputStream in = ((Context)contextRef.get()).getAssets().open("icons/health.png");
			icon = BitmapFactory.decodeStream(in);
			in.close();
		}
		catch(IOException ex)
		{
			ex.printStackTrace();
		}
	}
	
	public void setValue(int value)
	{
		this.value = value;
		text = ""+value;
	}
	
	public void setBounds(int x, int y, int width, int height)
	{
		this.x = x;
		this.y = y;
		// The width and height arguments are ignored in favour of the icon's size, so this needs
		// the icon to have been decoded.
		this.width = icon.getWidth();
		this.height = icon.getHeight();
	}

	public void draw(Canvas c)
	{
		c.drawText(text, x, y, paint);
	}
}
