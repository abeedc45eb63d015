package render6d.quake3.model;

import render6d.engine.math.Vec2;
import render6d.engine.math.Vec3;

public final class BspVertex {
    public Vec3 position;
    public Vec2 rotation;
    Vec2 rotationOffset;
    byte[] stamp;
    Vec3 scale;
    public BspVertex() {
        stamp = new byte[4];
    }
    /**
     * Scales position and both rotations by the factor into a new BspVertex; scale is left null.
     * Factor 0.5 on position (2,4,6) gives (1,2,3).
     */
    public final BspVertex lerp(final float pFactor) {
        BspVertex point = new BspVertex();
        point.position = new Vec3();
        point.rotation = new Vec2();
        point.rotationOffset = new Vec2();
        Vec3.scale(this.position, pFactor, point.position);
        Vec2.scale(this.rotation, pFactor, point.rotation);
        Vec2.scale(this.rotationOffset, pFactor, point.rotationOffset);
        return point;
    }
    /**
     * Component-wise sum of this and pFuture in a new BspVertex; scale stays null there too.
     */
    public final BspVertex combine(final BspVertex pFuture) {
        BspVertex point = new BspVertex();
        point.position = new Vec3();
        point.rotation = new Vec2();
        point.rotationOffset = new Vec2();
        Vec3.add(this.position, pFuture.position, point.position);
        Vec2.add(this.rotation, pFuture.rotation, point.rotation);
        Vec2.add(this.rotationOffset, pFuture.rotationOffset, point.rotationOffset);
        return point;
    }
}
