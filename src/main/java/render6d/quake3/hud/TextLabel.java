/*
 * Draws one line of text at the widget's x and y, either starting at x or centred on x using the
 * stored bounds width. setText stores the text and measures it with the current paint. measure
 * switches the paint to 32-point bold monospace before measuring, so later draws use that size.
 */
package render6d.quake3.hud;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

public final class TextLabel extends Widget{

	int cachedWidth = -1;
	
	String text = "";
	
	Paint paint = new Paint();
	int alignment = 0;
	
	public final int ALIGN_CENTER = 0;
	public final int ALIGN_LEFT = 1;
	
	Rect bounds = new Rect();
	
	public TextLabel(){
		paint.setColor(Color.GREEN);
		paint.setTextSize(16);
		paint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
		
	}
	
	public final void measure(){
		paint.setTextSize(32f);
		paint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
		paint.getTextBounds(text, 0, text.length(),  bounds);
		
	}
	
	@Override
	public final void draw(Canvas canvas) {
		
		// An alignment value other than these two constants draws nothing.
		if(alignment == ALIGN_LEFT)
			canvas.drawText(text, x, y, paint);
		else if (alignment == ALIGN_CENTER){
			// For example, bounds width 100 and x 200 give a text start of 150.
			float cx = x - bounds.width() / 2;
			canvas.drawText(text, cx, y, paint);
		}
	
	}
	
	
	
	public final void setText(String text){
		this.text = text;
		paint.getTextBounds(this.text, 0, this.text.length(),  bounds);
	}
	
}
