package render6d.quake3.activity;

/**
 * Works like TouchDownTask, but a separate instance lets both pointers be pending at once.
 */
final class TouchSecondTask extends InputStateTask {
	final Quake3SurfaceView outer;
	TouchSecondTask(Quake3SurfaceView view) {
		this.outer = view;
	}

	@Override
	public final void run() {
		outer.queueEvent(new TouchSecondUpdate(this));
	}
}
