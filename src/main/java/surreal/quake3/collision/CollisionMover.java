package surreal.quake3.collision;

import render6d.engine.math.Vec3;
import render6d.quake3.model.BspMap;

/**
 * Movement tracer that, when a straight trace is blocked, tries to lift over the obstacle or slide
 * along the hit plane. The vector fields are scratch space that every call overwrites.
 */
public final class CollisionMover extends Tracer {
	
float approachAngle = 0;
Vec3 contact = new Vec3();

public CollisionMover(BspMap world) {
	super( world);
	stepEnd = new Vec3();
	moveDir = new Vec3();
	wallDir = new Vec3();
	stepTarget = new Vec3();
	steppedPoint = new Vec3();
	upVector = new Vec3(0.0f, 1.0f, 0.0f);
	projectedStep = new Vec3();
	finalStep = new Vec3();
	stepHeight = 0;
	lastTrace = new Vec3();
}

Vec3 moveDir;
Vec3 wallDir;
Vec3 stepTarget;
Vec3 steppedPoint;
Vec3 upVector;
Vec3 projectedStep;
Vec3 finalStep;
int stepHeight;
Vec3 stepEnd;
Vec3 lastTrace;


/* Tries to get over an obstacle: first by lifting the ray,
 * then by stepping up along the blocked direction. */
private Vec3 stepUp(Vec3 start, Vec3 end, Vec3 pos, Vec3 reuse, Vec3 retVal, float extent) {
	int i = 1;
	float go_up = 1;
	// Lifts the ray in 3-unit increments at heights 1, 4, 7, ..., 19, so there are at most seven
	// traces.
	while (go_up <= 20) {

		hit = false;
		traceStart.set(start.x, start.y + go_up, start.z);
		traceEnd.set(end.x, start.y + go_up, end.z);
		this.lastTrace = this.trace(traceStart, traceEnd);
		// The first unblocked lifted trace wins, and the returned point keeps the raised height.
		if (hit == false) {
			this.climbed = true;
			retVal = this.lastTrace;
			return retVal;
		}
		go_up += 3;
	}
	Vec3 nstuck = new Vec3();
	Vec3.subtract(start, pos, nstuck);
	// Raises reuse by one unit per pass while i advances by 4. For extent 8, i runs 1, 5, ..., 29,
	// which is at most eight passes.
	for (i = 1; i <= 4 * extent; i += 4) {
		reuse.y += 1;
		Vec3.add(reuse, nstuck, steppedPoint);
		traceMove( reuse, steppedPoint, 1);
		if (hit == false)
			break;
	}
	stepHeight = i;
	this.extent = extent;
	// i only exceeds 4 * extent when every pass stayed blocked.
	if(i> 4 * extent) 
		System.out.println("too high, its a Wall");
	else {
	reuse.y += i;
	Vec3.subtract(steppedPoint, reuse, stepEnd);
	Vec3.cross(upVector, stepEnd, projectedStep);
	Vec3.cross(stepEnd, projectedStep, finalStep);
	}
	// A lift is used whenever the ramp search found a clear pass, i at most 4 * extent.
	if (stepHeight <= 4 * extent) {
		traceStart.set(pos.x, pos.y + stepHeight, pos.z);
		traceEnd.set(end.x, pos.y + stepHeight, end.z);
		retVal.copy(traceMove(traceStart, traceEnd, extent));
		return retVal;
	} else {
		// Returning start tells traceStep, through its equalsVec(start) check, that no step was
		// found.
		retVal = start;
		return retVal;}
}

/**
 * Returns a new vector, so the result never aliases end when trace reports no hit.
 */
private Vec3 traceMove(Vec3 start, Vec3 end,final float extent) {
	mode = modePoint;
	hit = false;
	this.extent = extent;
	return new Vec3().copy(trace(start, end));
}


/**
 * Removes the part of the move along the hit normal and retraces from start, so the mover slides
 * along the surface. For normal (0,0,1) and move (3,0,4), l = 4 and the remaining move is (3,0,0).
 * The projection is exact only for a unit normal. start is overwritten with the result.
 */
private Vec3 clipToPlane(Vec3 start, Vec3 end) {

	Vec3.subtract(end, start, delta);
	float l = Vec3.dot(delta, hitPlane.xyz);
	float[] normal = hitPlane.xyz.toArray();
	pushOut.set(normal[0] * l,
					normal[1] * l,
					l * normal[2]);

	Vec3.subtract(end, pushOut, slideEnd);

	hit = false;
	start.copy(trace( start, slideEnd));
	return start;
}


@Override
public final Vec3 traceBox(Vec3 start, Vec3 end) {
	mode = modeBox;
	hit = false;
	onGround = false;
	// clamp box size
	expandedBox.x = max(-boxMin.x, boxMax.x);
	expandedBox.y = max(-boxMin.y, boxMax.y);
	expandedBox.z = max(-boxMin.z, boxMax.z);

	// Trace 1: Try to move normally
	 Vec3 retval = this.trace(start, end);

	// If normal movement was blocked
	if (hit) {
		// Lifts up to 49 units in 3-unit steps, which is at most 17 traces.
		for (float go_up = 1; go_up <= 50; go_up += 3) {
			hit = false;
			traceStart.set(start.x, start.y + go_up, start.z);
			traceEnd.set(end.x, start.y + go_up, end.z);
			this.lastTrace = this.trace(traceStart, traceEnd);
			if (hit == false) {
				this.climbed = true;
				return this.lastTrace;
			}
		}
	}
	return retval;
}

@Override
public final Vec3 traceStep(Vec3 start, Vec3 end, final float extent) {

	Vec3 reuse;
	mode = modePoint;
	hit = false;
	hitWall = false;
	onGround = false;

	this.extent = extent;
	reuse = new Vec3();
	reuse.copy(trace(start, end));

	if (hit) {

		// This is the angle between the hit normal and +Y: 0 for flat floor, 90 for a vertical
		// wall. 78 or more counts as steep.
		float degrees = (float) Math.toDegrees(Math.acos(hitPlane.xyz.y));

		if (degrees >= 78) {
			// contact is the foot of the perpendicular from reuse onto the plane n·x = w.
			final float s = (Vec3
					.dot(reuse, hitPlane.xyz) - hitPlane.w)
					/ Vec3.dot(hitPlane.xyz, hitPlane.xyz);
			 contact.set(reuse.x - s * hitPlane.xyz.x, reuse.y
					- s * hitPlane.xyz.y, reuse.z - s * hitPlane.xyz.z);
			Vec3.subtract(end, reuse, moveDir);
			moveDir.normalize();
			Vec3.subtract(contact, reuse, wallDir);
			wallDir.normalize();
			double _angle = Math.acos(Vec3.dot(wallDir, moveDir))
					/ (moveDir.length() * wallDir.length());
			approachAngle = (float) Math.toDegrees(_angle);
			// A small approachAngle tries lifting first and falls back to sliding. Otherwise
			// sliding is tried first and lifting second.
			if (approachAngle < 25) {
				stepTarget.copy(start);
				stepTarget.y -= extent;
				reuse = stepUp(start, end, reuse, stepTarget, reuse, extent);

				if (reuse.equalsVec(start)) {
					reuse.copy(clipToPlane(start, end));
				}
			} else {

				// clipToPlane overwrites its start, so it slides a copy and start stays for the
				// no-progress check.
				reuse.copy(clipToPlane(new Vec3(start), end));

				if (reuse.equalsVec(start)) {
					stepTarget.copy(start);
					stepTarget.y -= extent;
					reuse = stepUp(start, end, reuse, stepTarget, reuse,extent);
				}
			}

		} else {

			// A walkable surface slides from the contact point instead of from start.
			reuse.copy(clipToPlane(reuse, end));

			if (reuse.equalsVec(start)) {
				stepTarget.copy(start);
				stepTarget.y -= extent;
				reuse = stepUp(start, end, reuse, stepTarget, reuse, extent);
			}
		}
		if (degrees < 78 || onGround) {
			onGround = true;
		} else onGround = false;
	}

	
	
	return reuse;
}

/**
 * Traces the movement from start to end through the BSP tree and
 * returns the point where it is stopped, or end if nothing is hit.
 */
@Override
public final Vec3 trace(Vec3 start, Vec3 end) {
	// With no geometry there is nothing to hit, so the mover stays at start.
	if (world.getVertexCount() == 0)
		return start;
	Vec3 reuse;
	fraction = 1f;
	traverse(0, 0.0f, 1.0f, start, end);
	// Progressive shortening of movement ray if it hits something
	if (fraction == 1f)
		reuse = end;
	else {
		reuse = new Vec3();
		Vec3.subtract(end, start, delta);
		// Example: fraction 0.25 from (0,0,0) to (8,0,0) gives (2,0,0).
		Vec3.add(start, delta.scaleInPlace(fraction), reuse);
	}
	return reuse;
}

}
