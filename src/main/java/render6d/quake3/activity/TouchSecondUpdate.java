/*
 * Classifies a second finger on the renderer thread by the same rule as TouchDownUpdate. A
 * non-negative handleTouchDown result makes it active, and a negative one makes it touched.
 */
package render6d.quake3.activity;

final class TouchSecondUpdate implements Runnable
{
    final TouchSecondTask task;

    TouchSecondUpdate(TouchSecondTask task)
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
