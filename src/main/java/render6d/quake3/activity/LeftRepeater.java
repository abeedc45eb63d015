package render6d.quake3.activity;

import android.os.SystemClock;

/**
 * Calls turnLeft each tick and reposts itself after repeatDelay ms.
 */
final class LeftRepeater implements Runnable {
	final EngineActivity context;

	LeftRepeater(EngineActivity context) {
		this.context = context;
	}

	@Override
	public final void run() {

		context.engineView.turnLeft();

		context.handler.postAtTime(this,
				SystemClock.uptimeMillis() + context.repeatDelay);
	}
}
