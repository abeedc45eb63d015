/*
 * Sends the state's touch point to handleTouchUp, so setState must be called on the task before
 * this runs.
 */
package render6d.quake3.activity;

final class TouchUpEvent implements Runnable {
	final TouchUpTask task;

	TouchUpEvent(TouchUpTask task) {
		this.task = task;
	}

	@Override
	public final void run() {
		task.view.engine.handleTouchUp(task.state.touchX, task.state.touchY);	
	}
}
