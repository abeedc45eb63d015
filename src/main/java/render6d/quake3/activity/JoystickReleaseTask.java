/*
 * Only queues a JoystickReleaseEvent through queueEvent, so releaseTouch runs when the view
 * processes its queued events, not on the caller's thread.
 */
package render6d.quake3.activity;

/**
 * Hands the release to view.queueEvent.
 */
final class JoystickReleaseTask extends InputStateTask {

	final Quake3SurfaceView view;
	JoystickReleaseTask( Quake3SurfaceView view){
		this.view = view;
	}
	@Override
	public final void run() {
         view.queueEvent(new JoystickReleaseEvent(this));
	}
	
}
