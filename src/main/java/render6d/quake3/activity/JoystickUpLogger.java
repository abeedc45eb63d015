package render6d.quake3.activity;

import surreal.quake3.engine.GameEngine;

/**
 * Logs the engine's releaseJoystick result for the current touch point. Coordinates are read when it
 * runs, not when it is built.
 */
final class JoystickUpLogger implements Runnable {

	final TouchLiftTask task;

	JoystickUpLogger(TouchLiftTask task) {
		this.task = task;
	}

	@Override
	public final void run() {

		GameEngine.debugLog("JoystickUP result:"
				+ task.view.engine.releaseJoystick(task.state.touchX,
						task.state.touchY)
				+ ",for ("
				+ task.state.touchX + "," + task.state.touchY + ")");
	}

}
