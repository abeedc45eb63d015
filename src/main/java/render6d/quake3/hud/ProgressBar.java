/*
 * Draws a bar image with a red fill whose length follows a percentage. setValue stores the
 * percentage, and draw scales the fill to the image's inner width.
 */
package render6d.quake3.hud;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.io.IOException;
import java.io.InputStream;

public final class ProgressBar extends Widget
{
	int lastValue = -1;
	Paint paint = new Paint();
	int textSize = 0;
	Bitmap barBitmap = null;
	float progress = 100;
	Context context;
	
	public ProgressBar(Context context)
	{
		this.context = context;
		
		paint.setColor(Color.RED);
		paint.setTextSize(textSize);
		
		paint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
		
		textSize = (int)paint.getTextSize();
		
		try 
		{
			InputStream in = this.context.getAssets().open("textures/progress.png");
			barBitmap = BitmapFactory.decodeStream(in);
			in.close();
		} 
		catch (IOException e1)
		{
			e1.printStackTrace();
		}
	}
	
	public void setValue(int i)
	{
		progress = i;
	}
	
	public void setBounds(int x, int y, int width, int height)
	{
		this.x = x;
		this.y = y;
		// draw sizes its fill from this width, so setBounds must run before draw.
		this.width = barBitmap.getWidth();
		this.height = barBitmap.getHeight();
	}
	
	public void draw(Canvas c)
	{	
		// The fill spans the width minus a 2 px border on each side; e.g. a 104 px image at 50
		// gives (50/100)*100 = 50 px.
		int sizeW = (int)((progress/100)*(this.width-4));
		
		c.drawBitmap(barBitmap, x, y, null);
		c.drawRect(new Rect(x+2,y+2,x+2+sizeW,y+2+4), paint);
	}
}
