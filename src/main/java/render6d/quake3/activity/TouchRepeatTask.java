package render6d.quake3.activity;

import android.os.SystemClock;

final class TouchRepeatTask extends InputStateTask {
	final Quake3SurfaceView outer;

	TouchRepeatTask(Quake3SurfaceView view) {
		this.outer = view;
	}

	@Override
	public final void run() {
		outer.queueEvent(new TouchRepeatUpdate(this));
		// Reposts itself every repeatDelay ms, 25 by default, until it is removed from the
		// handler.
		outer.handler.postAtTime(this, SystemClock.uptimeMillis()
				+ outer.repeatDelay);
	}
}
