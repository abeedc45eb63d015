/*
 * Turns button presses into held repeats: on ACTION_DOWN it schedules the pressed button's
 * repeater on the activity handler, and on ACTION_UP it removes it, so the action repeats only
 * while the finger stays down. Each repeater keeps itself going by reposting, so removeCallbacks
 * is the only thing that ends a chain. Buttons are matched by reference against the activity's
 * eight button fields, and any other view is ignored.
 */
package render6d.quake3.activity;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

final class ButtonTouchListener implements View.OnTouchListener {

	final EngineActivity context;
	
	ButtonTouchListener(EngineActivity context){
		this.context = context;
	}
	@Override
	public final boolean onTouch(View target, MotionEvent event) {
		final int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			if (target == context.rightButton) {
				// Removing first means a second DOWN without an UP cannot start a second chain,
				// which would double the step rate.
				context.handler.removeCallbacks(context.rightRunnable);
				// The first step comes repeatDelay ms after the press, 25 ms by default, and the
				// repeater then reposts at the same interval, about 40 steps a second.
				context.handler
						.postAtTime(context.rightRunnable,
								SystemClock.uptimeMillis() + context.repeatDelay);
			} else if (target == context.leftButton) {
				context.handler.removeCallbacks(context.leftRunnable);
				context.handler
						.postAtTime(context.leftRunnable,
								SystemClock.uptimeMillis() + context.repeatDelay);

			} else if (target == context.forwardButton) {
				context.handler.removeCallbacks(context.forwardRunnable);
				context.handler
						.postAtTime(context.forwardRunnable,
								SystemClock.uptimeMillis() + context.repeatDelay);
			} else if (target == context.backButton) {
				context.handler.removeCallbacks(context.backRunnable);
				context.handler
						.postAtTime(context.backRunnable,
								SystemClock.uptimeMillis() + context.repeatDelay);
			} else if (target == context.downButton) {
				context.handler.removeCallbacks(context.downRunnable);
				context.handler
						.postAtTime(context.downRunnable,
								SystemClock.uptimeMillis() + context.repeatDelay);
			} else if (target == context.upButton) {
				context.handler.removeCallbacks(context.upRunnable);
				context.handler
						.postAtTime(context.upRunnable,
								SystemClock.uptimeMillis() + context.repeatDelay);
			} else if (target == context.rollRightButton) {
				context.handler.removeCallbacks(context.rollRightRunnable);
				context.handler
						.postAtTime(context.rollRightRunnable,
								SystemClock.uptimeMillis() + context.repeatDelay);
			} else if (target == context.rollLeftButton) {
				context.handler.removeCallbacks(context.rollLeftRunnable);
				context.handler
						.postAtTime(context.rollLeftRunnable,
								SystemClock.uptimeMillis() + context.repeatDelay);
			}
		} // end action_down
		else if (action == MotionEvent.ACTION_UP) {
			// Removing the callback drops the pending post, which stops the chain before its next
			// step.
			if (target == context.rightButton) {
				context.handler.removeCallbacks(context.rightRunnable);
			} else if (target == context.leftButton) {
				context.handler.removeCallbacks(context.leftRunnable);
			} else if (target == context.forwardButton) {
				context.handler.removeCallbacks(context.forwardRunnable);
			} else if (target == context.backButton) {
				context.handler.removeCallbacks(context.backRunnable);
			} else if (target == context.downButton) {
				context.handler.removeCallbacks(context.downRunnable);
			} else if (target == context.upButton) {
				context.handler.removeCallbacks(context.upRunnable);
			} else if (target == context.rollRightButton) {
				context.handler.removeCallbacks(context.rollRightRunnable);
			} else if (target == context.rollLeftButton) {
				context.handler.removeCallbacks(context.rollLeftRunnable);
			}

		}
		// Returning false leaves the event unconsumed, so the button's own touch handling still
		// runs.
		return false;
	}

}
