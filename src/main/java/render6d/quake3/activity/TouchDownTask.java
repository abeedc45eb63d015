package render6d.quake3.activity;

/**
 * Runs on the UI thread and forwards classification of the stored pointer to the GL thread.
 */
final class TouchDownTask extends InputStateTask {
	final Quake3SurfaceView outer;
	TouchDownTask(Quake3SurfaceView view) {
		this.outer = view;
	}

	@Override
	public final void run() {
		outer.queueEvent(new TouchDownUpdate(this));
	}
}
