package render6d.quake3.activity;

/**
 * A positive forward calls zoomOut; zero or negative calls zoomIn.
 */
final class MoveStepRunnable implements Runnable {
	final Quake3SurfaceView view;
	private final float forward;

	MoveStepRunnable(Quake3SurfaceView view, float forward) {
		this.view = view;
		this.forward = forward;
	}

	@Override
	public final void run() {

		if (forward > 0f) {
			view.zoomOut();
		} else {
			view.zoomIn();
		}
	}
}
