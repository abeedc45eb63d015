package render6d.quake3.activity;

import surreal.quake3.engine.GameEngine;

/**
 * Logs the engine's releaseJoystick result for the current touch point. Coordinates are read when it
 * runs, not when it is built.
 */
final class JoystickUpLogger implements Runnable {

	final TouchLiftTask context;

	JoystickUpLogger(TouchLiftTask context) {
		this.context = context;
	}

	@Override
	public final void run() {

		GameEngine.debugLog("JoystickUP result:"
				+ context.outer.engine.releaseJoystick(context.state.touchX,
						context.state.touchY)
				+ ",for ("
				+ context.state.touchX + "," + context.state.touchY + ")");
	}

}
