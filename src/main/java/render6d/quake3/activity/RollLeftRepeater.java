/*
 * Repeats rollLeft every repeatDelay ms on the activity handler, and ButtonTouchListener posts it
 * on press.
 */
package render6d.quake3.activity;

import android.os.SystemClock;

final class RollLeftRepeater implements Runnable {
	final EngineActivity context;
	RollLeftRepeater(EngineActivity context){
		this.context = context;
	}
         @Override
         public final void run() {
  
            context.engineView.rollLeft();
  
            // Reposting keeps the roll going until removeCallbacks on release drops the pending
            // post.
            context.handler.postAtTime(this,
                        SystemClock.uptimeMillis() + context.repeatDelay);
         }
}
