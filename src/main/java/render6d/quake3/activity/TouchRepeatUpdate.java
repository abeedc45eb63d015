/*
 * Sends the finger's latest point to dragJoystick on the renderer thread. A negative return clears
 * active, so the next move classifies that finger again.
 */
package render6d.quake3.activity;

final class TouchRepeatUpdate implements Runnable
{
    final TouchRepeatTask task;

    TouchRepeatUpdate(TouchRepeatTask task)
    {
    	this.task = task;
    }

    @Override
    public final void run()
    {
		if (task.view.engine.dragJoystick(task.state.touchX,
				task.state.touchY) < 0) {
			task.state.active = false;
		}
    }
}
