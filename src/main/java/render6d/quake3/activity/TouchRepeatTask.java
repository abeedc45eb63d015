/*
 * Each run queues a drag update for the renderer thread and then reposts itself repeatDelay
 * milliseconds later. The loop therefore continues until handler.removeCallbacks removes it.
 */
package render6d.quake3.activity;

import android.os.SystemClock;

final class TouchRepeatTask extends InputStateTask {
	final Quake3SurfaceView view;

	TouchRepeatTask(Quake3SurfaceView view) {
		this.view = view;
	}

	@Override
	public final void run() {
		view.queueEvent(new TouchRepeatUpdate(this));
		view.handler.postAtTime(this, SystemClock.uptimeMillis()
				+ view.repeatDelay);
	}
}
