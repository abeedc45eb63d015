/*
 * Base HUD element holding position and size; WidgetLayer.addWidget fills in the view size, and
 * the layer calls draw each frame.
 */
package render6d.quake3.hud;

import android.graphics.Canvas;

public class Widget
{
	public int x;
	public int y;
	public float width;
	public float height;
	public float screenWidth;
	public float screenHeight;
	
	public void setBounds(int x, int y, int width, int height)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
	
	public void draw(Canvas c)
	{
		//Override me please :)
	}
}
