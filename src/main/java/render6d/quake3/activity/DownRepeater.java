package render6d.quake3.activity;

import android.os.SystemClock;

/**
 * Calls lookDown each tick and reposts itself after repeatDelay ms.
 */
final class DownRepeater implements Runnable {
	
	final EngineActivity context;
	DownRepeater(EngineActivity con){
		context = con;
	}

	    @Override
		public final void run() {

            context.engineView.lookDown();
   
	        context.handler.postAtTime(this,
	                    SystemClock.uptimeMillis() + context.repeatDelay);
         }
}
