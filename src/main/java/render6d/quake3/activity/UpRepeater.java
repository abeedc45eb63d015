package render6d.quake3.activity;

import android.os.SystemClock;

/**
 * Calls lookUp each tick and reposts itself after repeatDelay ms until the callback is removed.
 */
final class UpRepeater implements Runnable {
   final EngineActivity context;
        
   UpRepeater(EngineActivity context){
	   this.context = context;
   }
   
         @Override
         public final void run() {
   
            context.engineView.lookUp();
   
            context.handler.postAtTime(this,
                        SystemClock.uptimeMillis() + context.repeatDelay);
         }
      }
