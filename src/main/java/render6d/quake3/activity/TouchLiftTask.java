/*
 * Posted when an active finger other than the last one lifts. It forwards that finger's state to
 * the renderer thread as a JoystickUpLogger.
 */
package render6d.quake3.activity;

final class TouchLiftTask extends InputStateTask {
	final Quake3SurfaceView view;

	TouchLiftTask(Quake3SurfaceView view) {
		this.view = view;
	}

	@Override
	public final void run() {
		view.queueEvent(new JoystickUpLogger(this));
	}
}
