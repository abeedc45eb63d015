/*
 * On the renderer thread, asks the engine to check the finger's point. A result of zero or more
 * marks the finger active, and a negative result marks it touched, so the two flags are never both
 * true afterwards.
 */
package render6d.quake3.activity;

final class TouchDownUpdate implements Runnable
{
    final TouchDownTask task;

    TouchDownUpdate(TouchDownTask task)
    {
    	this.task = task;
    }

    @Override
    public final void run()
    {
		if (task.view.engine.handleTouchDown(task.state.touchX, task.state.touchY) >= 0) {
			task.state.active = true;
			task.state.touched = false;
		} else {
			task.state.active = false;
			task.state.touched = true;
		}
    }
}
