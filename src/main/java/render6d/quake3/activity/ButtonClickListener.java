package render6d.quake3.activity;

import android.view.View;

/**
 * Dispatches by button identity, calling the same view method as that button's repeater. Actions
 * follow the labels: "R" turns right and "L" turns left. Other views are ignored.
 */
final class ButtonClickListener implements View.OnClickListener {

	final EngineActivity context;

	ButtonClickListener(EngineActivity context) {
		this.context = context;
	}

	@Override
	public final void onClick(View target) {
		if (target == context.rightButton) {
			context.engineView.turnRight();
		} else if (target == context.leftButton) {
			context.engineView.turnLeft();

		} else if (target == context.forwardButton) {
			context.engineView.moveForward();
		} else if (target == context.backButton) {
			context.engineView.moveBack();
		} else if (target == context.downButton) {
			context.engineView.lookDown();
		} else if (target == context.upButton) {
			context.engineView.lookUp();
		} else if (target == context.rollRightButton) {
			context.engineView.rollRight();
		} else if (target == context.rollLeftButton) {
			context.engineView.rollLeft();
		}
	}
}
