package render6d.quake3.activity;

/**
 * Each run applies a fixed one-degree step, about 0.0175 rad, through yawCamera.
 */
final class TurnLeftTask implements Runnable {

	final Quake3SurfaceView view;

	TurnLeftTask(Quake3SurfaceView view) {
		this.view = view;
	}

	@Override
	public final void run() {

		view.engine.yawCamera((float) Math.toRadians(1.0));
	}

}
