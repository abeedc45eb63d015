package render6d.quake3.activity;

/**
 * A positive forward calls moveForward; zero or negative calls moveBack.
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
			view.moveForward();
		} else {
			view.moveBack();
		}
	}
}
