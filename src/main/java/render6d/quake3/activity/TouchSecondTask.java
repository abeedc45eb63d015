/*
 * Works like TouchDownTask but for a second finger, queuing a TouchSecondUpdate onto the renderer
 * thread.
 */
package render6d.quake3.activity;

final class TouchSecondTask extends InputStateTask {
	final Quake3SurfaceView view;
	TouchSecondTask(Quake3SurfaceView view) {
		this.view = view;
	}

	@Override
	public final void run() {
		view.queueEvent(new TouchSecondUpdate(this));
	}
}
