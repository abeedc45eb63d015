package render6d.quake3.activity;

/**
 * Turns along the dominant axis only. Example: deltaX 20 and deltaY 5 give
 * yawCamera(toRadians(15)), about 0.26 rad.
 */
final class JoystickTurnRunnable implements Runnable {

	final Quake3SurfaceView view;
	private final JoystickState state;

	JoystickTurnRunnable(Quake3SurfaceView view, JoystickState state) {
		this.view = view;
		this.state = state;
	}

	@Override
	public final void run() {

		if (Math.abs(state.deltaX) > Math.abs(state.deltaY)) {
			view.engine.yawCamera((float) Math
					.toRadians(state.deltaX * 1.5f / 2.0f));
		} else {
			view.engine.pitchCamera((float) Math.toRadians(state.deltaY));
		}
		// Cleared once the turn has been applied.
		state.turnPending = false;

	}
	
}
