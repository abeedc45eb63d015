/*
 * Bundles an offset vector, a position vector and an angle starting at zero.
 */
package render6d.quake3.buffer;

import render6d.engine.math.Vec3;

public final class Placement {
    Vec3 offset = new Vec3();
    public float angle = 0;
    public Vec3 position = new Vec3();
}
