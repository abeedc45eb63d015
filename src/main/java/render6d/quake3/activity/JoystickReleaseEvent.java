/*
 * Queued by JoystickReleaseTask and run wherever the view's queueEvent runs events; it reaches the
 * engine through the task's view.
 */
package render6d.quake3.activity;

import surreal.quake3.engine.GameEngine;

/**
 * Tells the engine the touch was released.
 */
final class JoystickReleaseEvent implements Runnable {
	final JoystickReleaseTask task;
	
	JoystickReleaseEvent(JoystickReleaseTask task){
		this.task = task;
	}
	
	@Override
	public final void run() {
		GameEngine engine = task.view.engine;
		engine.releaseTouch();	
	}
}
