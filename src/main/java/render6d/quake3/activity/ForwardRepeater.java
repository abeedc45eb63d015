package render6d.quake3.activity;

import android.os.SystemClock;

/**
 * Calls moveForward each tick, then reposts itself repeatDelay ms later until removed.
 */
final class ForwardRepeater implements Runnable {
final EngineActivity context;
ForwardRepeater(EngineActivity context){
	this.context = context;
}
   @Override
         public final void run() {
   
            context.engineView.moveForward();
   
            context.handler.postAtTime(this,
                        SystemClock.uptimeMillis() + context.repeatDelay);
         }

}
