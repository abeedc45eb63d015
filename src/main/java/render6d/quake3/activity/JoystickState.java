/*
 * Mutable touch record shared with queued tasks; touchX and touchY are read when those tasks run.
 */
package render6d.quake3.activity;

public final class JoystickState {

	public float touchX;
	public float touchY;

	public float deltaX = 0f;
	public float deltaY = 0f;

	int pointerId;
	public boolean touched;

	boolean turnPending = false;
	boolean active = false;

}
