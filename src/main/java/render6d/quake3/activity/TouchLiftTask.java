package render6d.quake3.activity;

final class TouchLiftTask extends InputStateTask {
	final Quake3SurfaceView outer;

	TouchLiftTask(Quake3SurfaceView view) {
		this.outer = view;
	}

	@Override
	public final void run() {
		// Hands the lift of an active pointer to the GL thread.
		outer.queueEvent(new JoystickUpLogger(this));
	}
}
