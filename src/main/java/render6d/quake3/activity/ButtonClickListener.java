package render6d.quake3.activity;

import android.view.View;

/**
 * Dispatches by button identity, calling the same view method as that button's repeater. Actions
 * do not follow the labels: "R" pitches down and "L" resets the view. Other views are ignored.
 */
final class ButtonClickListener implements View.OnClickListener {

	final EngineActivity context;

	ButtonClickListener(EngineActivity context) {
		this.context = context;
	}

	@Override
	public final void onClick(View target) {
		if (target == context.rightButton) {
			context.engineView.pitchDown();
		} else if (target == context.leftButton) {
			context.engineView.resetView();

		} else if (target == context.forwardButton) {
			context.engineView.zoomOut();
		} else if (target == context.backButton) {
			context.engineView.zoomIn();
		} else if (target == context.downButton) {
			context.engineView.yawLeft();
		} else if (target == context.upButton) {
			context.engineView.pitchUp();
		} else if (target == context.rollRightButton) {
			context.engineView.rollRight();
		} else if (target == context.rollLeftButton) {
			context.engineView.rollLeft();
		}
	}
}
