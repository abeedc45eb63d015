/*
 * Only queues a TouchUpEvent through the view's queueEvent, passing itself on so the event can
 * reach the view and state.
 */
package render6d.quake3.activity;

final class TouchUpTask extends InputStateTask {

	final Quake3SurfaceView view;

	TouchUpTask(Quake3SurfaceView view) {
		this.view = view;
	}

	@Override
	public final void run() {
		view.queueEvent(new TouchUpEvent(this));		
	}

}
