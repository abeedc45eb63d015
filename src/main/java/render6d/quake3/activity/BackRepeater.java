package render6d.quake3.activity;

import android.os.SystemClock;

/**
 * Calls moveBack each tick and reposts itself after repeatDelay ms until the callback is removed.
 */
final class BackRepeater implements Runnable {
     final EngineActivity context;
    
     BackRepeater(EngineActivity context){
    	 this.context = context;
     }
         @Override
         public final void run() {
   
            context.engineView.moveBack();
   
            context.handler.postAtTime(this,
                        SystemClock.uptimeMillis() + context.repeatDelay);
         }
}
