package surreal.quake3.material;

import render6d.quake3.model.BspMap;
import surreal.quake3.collision.SlidingTracer;

/**
 * The movement clip whose box trace slides along walls and steps up.
 */
public final class SlidingMovementClip extends MovementClip {

	public SlidingMovementClip(BspMap map) {
		super(new SlidingTracer(map));
	}
}
