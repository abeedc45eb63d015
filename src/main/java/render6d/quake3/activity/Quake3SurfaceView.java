/*
 * Shows a GameEngine on a GL surface and turns user input into engine calls. Button methods and
 * trackball moves each queue one small Runnable onto the renderer thread with queueEvent. Touches
 * are tracked per finger in pointers. Each action stores the finger's point in a JoystickState and
 * posts one of six shared InputStateTask objects to handler on the UI thread, and those tasks then
 * queue engine work on the renderer thread. The engine's answer to a touch-down marks a finger
 * either active, which feeds the repeat loop, or touched, which feeds JoystickTurnRunnable.
 */
package render6d.quake3.activity;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.view.MotionEvent;

import surreal.quake3.engine.GameEngine;

public class Quake3SurfaceView extends GLSurfaceView {

	private static final String TAG = Quake3SurfaceView.class.getSimpleName();
	GameEngine engine;
	private float trackStartX = 0;
	private float trackStartY = 0;
	private float trackX = 0;
	private float trackY = 0;
	/**
	 * Holds state for at most two fingers, since pointerCount is capped at 2. An entry is created
	 * on a finger's first event and set to null on ACTION_UP.
	 */
	JoystickState[] pointers = new JoystickState[3];
	int pointerCount = 2;
	Handler handler = new Handler();
	/**
	 * Milliseconds between TouchRepeatTask runs, so 25 gives about 40 drag updates a second.
	 */
	int repeatDelay = 25;
	/**
	 * These tasks are single shared instances, so setState replaces the finger that any pending
	 * post of the same task will read.
	 */
	InputStateTask firstPointerTask = new TouchDownTask(this);
	InputStateTask secondPointerTask = new TouchSecondTask(this);
	InputStateTask repeatTask = new TouchRepeatTask(this);
	InputStateTask liftTask = new TouchLiftTask(this);
	InputStateTask touchUpTask = new TouchUpTask(this);
	InputStateTask releaseTask = new JoystickReleaseTask(this);
	int activeIndex = -1;
	/**
	 * True once an ACTION_MOVE has been handled since the last other action. The first move zeroes
	 * the deltas instead of measuring from a touch point stored earlier.
	 */
	boolean moving = false;

	public Quake3SurfaceView(Context context, String mapName) {
		super(context);
		engine = new GameEngine(context, mapName);
		setRenderer(engine);
		setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		setFocusableInTouchMode(true);
	}

	public final void turnLeft() {
		queueEvent(new TurnLeftTask(this));
	}

	public final void turnRight() {
		queueEvent(new TurnRightTask(this));
	}

	public final void lookUp() {
		queueEvent(new LookUpTask(this));
	}

	public final void lookDown() {
		queueEvent(new LookDownTask(this));
	}

	public final void moveForward() {
		queueEvent(new MoveForwardTask(this));
	}

	public final void moveBack() {
		queueEvent(new MoveBackTask(this));
	}

	public final void rollRight() {
		queueEvent(new RollRightTask(this));
	}

	public final void rollLeft() {
		queueEvent(new RollLeftTask(this));
	}

	/**
	 * Asks the engine to shut down and drops the reference. The null check makes a second call do
	 * nothing.
	 */
	public final void releaseEngine() {
		if (engine != null) {
			engine.requestShutdown();
			engine = null;
			System.gc();
		}
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {

		// Three or more fingers count as two. With 3 pointers down, only indices 0 and 1 are
		// processed, and an action on index 2 is ignored.
		pointerCount = event.getPointerCount();
		if (pointerCount >= 3)
			pointerCount = 2;
		int action = event.getActionMasked();
		int actionIndex = event.getActionIndex();
		if(actionIndex < pointerCount) {
		if (pointers[actionIndex] == null)
			pointers[actionIndex] = new JoystickState();

			// For actions other than a move, only the action's own finger is updated. Delta is the
			// old point minus the new one, so touchX going from 100 to 80 gives deltaX 20.
			if (action != MotionEvent.ACTION_MOVE) {
				pointers[actionIndex].deltaX = pointers[actionIndex].touchX
						- event.getX(actionIndex);
				pointers[actionIndex].deltaY = pointers[actionIndex].touchY
						- event.getY(actionIndex);
				pointers[actionIndex].touchX = event.getX(actionIndex);
				pointers[actionIndex].touchY = event.getY(actionIndex);
				pointers[actionIndex].pointerId = actionIndex;
			}
			switch (action) {
			case MotionEvent.ACTION_MOVE:
				// A move event carries every pointer, so each tracked finger is refreshed and then
				// dispatched by its flags. Touched fingers steer, active fingers restart the
				// repeat loop, and fingers with neither flag are classified again by a touch-down
				// task.
				for (int i = 0; i < pointerCount; i++) {
					if(!moving) {
						pointers[i].deltaX = 0;
						pointers[i].deltaY = 0;
						moving = true;
					}
					else {
						pointers[i].deltaX = pointers[i].touchX
							- event.getX(i);
						pointers[i].deltaY = pointers[i].touchY
							- event.getY(i);
					}
					pointers[i].touchX = event.getX(i);
					pointers[i].touchY = event.getY(i);
					if (pointers[i].touched) {
						queueEvent(new JoystickTurnRunnable(this, pointers[i]));
					} else if (pointers[i].active) {
						repeatTask.setState(pointers[i]);
						// Removing before posting keeps a single repeat chain running.
						handler.removeCallbacks(repeatTask);
						handler.post(repeatTask);
					} else if (!pointers[i].active && !pointers[i].touched) {
						if (actionIndex == 0) {
							firstPointerTask.setState(pointers[i]);
							handler.post(firstPointerTask);
						} else if (actionIndex == 1) {
							secondPointerTask.setState(pointers[i]);
							handler.post(secondPointerTask);
						}
					}
				}
				break;
			case MotionEvent.ACTION_DOWN:
				firstPointerTask.setState(pointers[actionIndex]);
				handler.post(firstPointerTask);
				moving = false;
				break;
			case MotionEvent.ACTION_UP:
				// Stops the repeat loop when the last finger lifts. Nulling the state makes the
				// next ACTION_DOWN start from a fresh JoystickState.
				handler.removeCallbacks(repeatTask);
				touchUpTask.setState(pointers[actionIndex]);
				handler.post(touchUpTask);
				pointers[actionIndex] = null;
				moving = false;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				secondPointerTask.setState(pointers[actionIndex]);
				handler.post(secondPointerTask);
				moving = false;
				break;
			case MotionEvent.ACTION_POINTER_UP:
				if (pointers[actionIndex].touched) {
					GameEngine
					.debugLog("         isTouchDown i:" + actionIndex);
					releaseTask.setState(pointers[actionIndex]);
					handler.post(releaseTask);
				} else if (pointers[actionIndex].active) {
					// The repeat loop would go on tapping the HUD where this finger was.
					handler.removeCallbacks(repeatTask);
					liftTask.setState(pointers[actionIndex]);
					handler.post(liftTask);
				}
				moving = false;
				break;
			default:
				moving = false;
			}
			super.onTouchEvent(event);
		}
		// Returns true even when the index is ignored, so the view keeps receiving the rest of the
		// gesture.
		return true;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Measured from the last move's values, before they are replaced.
			float deltaX = trackX - event.getX() * event.getXPrecision();
			float deltaY = trackY - event.getY() * event.getYPrecision();

			trackX = event.getX() * event.getXPrecision();
			trackY = event.getY() * event.getYPrecision();

			queueEvent(new MoveStepRunnable(this, deltaX));
		}

		return true;
	}
}
