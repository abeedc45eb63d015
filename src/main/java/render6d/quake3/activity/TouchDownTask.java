/*
 * Runs on the UI handler and passes its current finger state to the renderer thread as a
 * TouchDownUpdate.
 */
package render6d.quake3.activity;

final class TouchDownTask extends InputStateTask {
	final Quake3SurfaceView view;
	TouchDownTask(Quake3SurfaceView view) {
		this.view = view;
	}

	@Override
	public final void run() {
		view.queueEvent(new TouchDownUpdate(this));
	}
}
