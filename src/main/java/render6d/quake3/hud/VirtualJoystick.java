/*
 * On-screen joystick drawn on a HUD canvas: a base image centred on the knob's rest position, and
 * a knob image that follows the finger. press starts tracking when a touch lands inside the base
 * rectangle; updateDirection then moves the knob and returns a direction code; release, or a move
 * outside the rectangle, snaps the knob back. The pressed flag links these calls, so
 * updateDirection returns -1 until press succeeds. setBounds must run first, since it computes the
 * rectangle.
 */
package render6d.quake3.hud;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.IOException;
import java.io.InputStream;

public final class VirtualJoystick extends Widget
{
	Context context;
	
	Bitmap knobBitmap = null;
	Bitmap arrowUpBitmap = null;
	Bitmap arrowDownBitmap = null;
	Bitmap arrowLeftBitmap = null;
	Bitmap arrowRightBitmap = null;
	Bitmap baseBitmap = null;
	
	int restX = 0;
	int restY = 0;
	int knobX = 0;
	int knobY = 0;
	int left;
	int top;
	int right;
	int bottom;
	Paint centerPaint;
	
	boolean pressed = false;
	
	int halfKnobWidth = 0;
	int halfKnobHeight = 0;
	int halfBaseWidth = 0;
	int halfBaseHeight = 0;

	public VirtualJoystick(Context context)
	{
		this.context = context;
		
		right = 0;
		bottom = 0;
		
		centerPaint = new Paint();
		
		try
		{
			InputStream in = this.context.getAssets().open("textures/black_button_large.png");
			knobBitmap = BitmapFactory.decodeStream(in);
			in.close();
			in = this.context.getAssets().open("textures/arrow_down.png");
			arrowDownBitmap = BitmapFactory.decodeStream(in);
			in.close();
			in = this.context.getAssets().open("textures/arrow_top.png");
			arrowUpBitmap = BitmapFactory.decodeStream(in);
			in.close();
			in = this.context.getAssets().open("textures/arrow_left.png");
			arrowLeftBitmap = BitmapFactory.decodeStream(in);
			in.close();
			in = this.context.getAssets().open("textures/arrow_right.png");
			arrowRightBitmap = BitmapFactory.decodeStream(in);
			in.close();
			in = this.context.getAssets().open("textures/joystick_bg2_large.png");
			baseBitmap = BitmapFactory.decodeStream(in);
			in.close();
			
			halfKnobWidth = knobBitmap.getWidth() / 2;
			halfKnobHeight = knobBitmap.getHeight() / 2;
			halfBaseWidth = baseBitmap.getWidth() / 2;
			halfBaseHeight = baseBitmap.getHeight() / 2;
			
			centerPaint.setColor(Color.GREEN);
		}
		catch(IOException ex)
		{
			ex.printStackTrace();
		}
	}
	
	public int press(float x, float y)
	{	
		if(x >= left && x <= right && y >= top && y <= bottom)
		{
			pressed = true;
			return 0;
		}
		else
			return -1;
	}
	
	/**
	 * (x, y) is the knob's top-left corner at rest and is remembered as restX/restY. The width
	 * and height arguments are stored, but the rectangle comes from the bitmaps.
	 */
	public void setBounds(int x, int y, int width, int height)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		
		restX = x;
		restY = y;
		// Knob centre at rest, with the base centred on it. E.g. a 64x64 knob and a 128x128 base
		// at (20, 300) give centre (52, 332) and a rectangle with left -12, top 268, right 116,
		// bottom 396.
		knobX = halfKnobWidth + x;
		knobY = halfKnobHeight + y;
		
		left = knobX - halfBaseWidth;
		top = knobY - halfBaseHeight;
		
		right = left+baseBitmap.getWidth();
		bottom = top+baseBitmap.getHeight();
	}

	public void draw(Canvas c)
	{
		c.drawBitmap(baseBitmap, left, top, null);
		c.drawBitmap(knobBitmap, x, y, null);
		c.drawCircle(knobX, knobY, 2f, centerPaint);
	}

	public int release(float x, float y)
	{	
		// A release outside the rectangle returns -1 and leaves pressed and the knob where they
		// were.
		if(x >= left && x <= right && y >= top && y <= bottom)
		{
			pressed = false;
			this.x = restX;
			this.y = restY;
			return 0;
		}
		else
			return -1;
	}
	
	public int updateDirection(float x, float y)
	{
		if(pressed)
		{	
			if(x >= left && x <= right && y >= top && y <= bottom)
			{		
				// Puts the knob's centre under the finger.
				this.y = (int)(y-halfKnobHeight);
				this.x = (int)(x-halfKnobWidth);
				
				int diffX = restX - this.x;
				int diffY = restY - this.y;
				
				// Moves of 5 px or less on the dominant axis return 5, and a tie between the axes
				// is judged vertically. Screen y grows downward, so 1 is right, 2 left, 3 down and
				// 4 up; e.g. knob x 30 with restX 20 gives diffX -10 and returns 1.
				if(Math.abs(diffX) > Math.abs(diffY) && Math.abs(diffX) > 5)
				{
					if(diffX < 0)
					{
						return 1;
					}
					else if(diffX > 0)
					{
						return 2;
					}
				}
				else if(Math.abs(diffY) > 5)
				{
					if(diffY < 0)
					{
						return 3;
					}
					else if(diffY > 0)
					{
						return 4;
					}
				}
				
				return 5;
			}
			else
			{
				pressed = false;
				this.x = restX;
				this.y = restY;
				return -1;
			}
		}
		
		return -1;
	}
}
