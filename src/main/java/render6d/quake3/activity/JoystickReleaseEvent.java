package render6d.quake3.activity;

import surreal.quake3.engine.GameEngine;

/**
 * Tells the engine the touch was released. It still reads the task's state, so that state must be
 * set.
 */
final class JoystickReleaseEvent implements Runnable {
	final JoystickReleaseTask task;
	
	JoystickReleaseEvent(JoystickReleaseTask task){
		this.task = task;
	}
	
	@Override
	public final void run() {
		GameEngine engine = task.view.engine;
		float touchX = task.state.touchX;
		float touchY = task.state.touchY;
		engine.releaseTouch();	
	}
}
