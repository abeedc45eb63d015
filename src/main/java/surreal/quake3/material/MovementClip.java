package surreal.quake3.material;

import render6d.engine.math.Vec3;
import render6d.quake3.model.BspMap;
import surreal.quake3.collision.Tracer;

/**
 * The player's movement clip: a box trace against the map's brushes.
 */
public class MovementClip {

	protected final Tracer tracer;

	public MovementClip(BspMap map) {
		this(new Tracer(map));
	}

	MovementClip(Tracer tracer) {
		this.tracer = tracer;
	}

	/**
	 * Box trace from start to end; returns the end point clipped against the map.
	 */
	public final Vec3 clipMove(Vec3 start, Vec3 end) {
		return tracer.traceBox(start, end);
	}

	/**
	 * @return true if the last clipMove stood on ground
	 */
	public final boolean isGrounded() {
		return tracer.isOnGround();
	}
}
