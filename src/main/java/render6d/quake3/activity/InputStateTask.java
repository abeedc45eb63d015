/*
 * Base for queued input tasks: it carries a JoystickState set through setState, and its own run
 * does nothing.
 */
package render6d.quake3.activity;

class InputStateTask implements Runnable {
	JoystickState state = null;

	public final void setState(JoystickState state) {
		this.state = state;
	}

	@Override
	public void run() {
		// noop
	}

}
