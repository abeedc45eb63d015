/*
 * Loads a logo from the app's assets once and, on each draw, fills the canvas black and centres
 * the logo in the widget's width and height. The text given to setText is drawn just above the
 * logo, and three fixed lines are drawn below it. One Paint and one Rect are reused to measure and
 * centre every line. Text set through setText appears on the next draw.
 */
package render6d.quake3.hud;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.io.IOException;
import java.io.InputStream;

public final class SplashScreen extends Widget{

	
	/**
	 * logo image
	 */
	Bitmap logo = null;
	
	/**
	 * Reused by each getTextBounds call in draw, so each measurement overwrites the one before.
	 */
	Rect textBounds = new Rect();
	
	int padding = 0;
	
	String text = "";
	
	Paint paint = new Paint();
	Typeface typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
	int textSize = 18;
	public SplashScreen(Context context){
		
		AssetManager am = context.getAssets();
		try {
			// The path is relative to the app's assets folder, and the stream is closed after
			// decoding.
			InputStream is = am.open("textures/logo.jpg");
			logo = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}


		
		paint.setColor(Color.GREEN);
		paint.setTextSize(textSize);
		paint.setTypeface(typeface);
	}

	@Override
	public final void draw(Canvas canvas) {
		canvas.drawColor(Color.BLACK);
		// Centre of the widget area. For example, width 800 and height 480 give cx 400 and cy 240.
		int cx = (int) width / 2;
		int cy = (int) height / 2;
		
		// With a 256x128 logo in that area, lx = 400 - 128 = 272 and ly = 240 - 64 = 176.
		int lx = cx - logo.getWidth() / 2;
		int ly = cy - logo.getHeight() / 2;
		
		canvas.drawBitmap(logo, lx, ly, null);
	
		/**
		 * Draw text
		 */
		
		String text = this.text;
		
		paint.getTextBounds(text, 0, text.length(), textBounds);
		float w = textBounds.width();	
		// Centres the line: half the widget width minus half the measured text width.
		int xx = (int) width / 2 - (int) w / 2;
		// drawText takes a baseline, so this line sits one text height above the logo's top edge.
		int yy = ly - textBounds.height();
		
		canvas.drawText(text, xx, yy, paint);
		
		
		
		
		
		text = "Use joystick & touch to run around the map";
		
		
		paint.getTextBounds(text, 0, text.length(), textBounds);
		 w = textBounds.width();	
		 xx = (int) width / 2 - (int) w / 2;
		 // The first fixed line's baseline is one text size below the logo's bottom edge.
		 yy = (int) (ly + paint.getTextSize() + logo.getHeight());
		
		
		canvas.drawText(text, xx, yy, paint);
		
		text = "created by Sam Rivers";
		paint.getTextBounds(text, 0, text.length(), textBounds);
		 w = textBounds.width();	
		 xx = (int) width / 2 - (int) w / 2;
		 // Each later line goes two text sizes below the previous baseline.
		 yy = (int) (yy + paint.getTextSize() * 2);

		canvas.drawText(text, xx, yy, paint);
		
		
		text = "info@studio.example";
		paint.getTextBounds(text, 0, text.length(), textBounds);
		 w = textBounds.width();	
		 xx = (int) width / 2 - (int) w / 2;
		 yy = (int) (yy + paint.getTextSize() * 2);

		canvas.drawText(text, xx, yy, paint);
		
	}
	
	
	
	/**
	 * Only stores the string, which the next draw reads.
	 */
	public final void setText(String text){
		this.text = text;
	}

}
