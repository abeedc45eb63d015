package render6d.quake3.activity;

import android.os.SystemClock;

/**
 * Calls turnRight each tick and reposts itself after repeatDelay ms.
 */
final class RightRepeater implements Runnable {

	final EngineActivity context;

	RightRepeater(EngineActivity context) {
		this.context = context;
	}

	@Override
	public final void run() {

		context.engineView.turnRight();

		context.handler.postAtTime(this,
				SystemClock.uptimeMillis() + context.repeatDelay);
	}
}
