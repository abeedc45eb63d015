package render6d.quake3.model;

import render6d.engine.math.Vec2;
import render6d.engine.math.Vec3;

public final class Transform {
    public Vec3 position;
    public Vec2 rotation;
    Vec2 rotationOffset;
    byte[] stamp;
    Vec3 scale;
    public Transform() {
        stamp = new byte[4];
    }
    /**
     * Scales position and both rotations by the factor into a new Transform; scale is left null.
     * Factor 0.5 on position (2,4,6) gives (1,2,3).
     */
    public final Transform lerp(final float pFactor) {
        Transform point = new Transform();
        point.position = new Vec3();
        point.rotation = new Vec2();
        point.rotationOffset = new Vec2();
        Vec3.scale(this.position, pFactor, point.position);
        Vec2.scale(this.rotation, pFactor, point.rotation);
        Vec2.scale(this.rotationOffset, pFactor, point.rotationOffset);
        return point;
    }
    /**
     * Component-wise sum of this and pFuture in a new Transform; scale stays null there too.
     */
    public final Transform combine(final Transform pFuture) {
        Transform point = new Transform();
        point.position = new Vec3();
        point.rotation = new Vec2();
        point.rotationOffset = new Vec2();
        Vec3.add(this.position, pFuture.position, point.position);
        Vec2.add(this.rotation, pFuture.rotation, point.rotation);
        Vec2.add(this.rotationOffset, pFuture.rotationOffset, point.rotationOffset);
        return point;
    }
}
