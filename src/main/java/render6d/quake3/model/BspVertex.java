package render6d.quake3.model;

import render6d.engine.math.Vec2;
import render6d.engine.math.Vec3;

public final class BspVertex {
    public Vec3 position;
    public Vec2 texCoord;
    Vec2 lightmapCoord;
    byte[] color;
    Vec3 normal;
    public BspVertex() {
        color = new byte[4];
    }
    /**
     * Scales position and both coordinates by the factor into a new BspVertex; normal is left null.
     * Factor 0.5 on position (2,4,6) gives (1,2,3).
     */
    public final BspVertex lerp(final float pFactor) {
        BspVertex point = new BspVertex();
        point.position = new Vec3();
        point.texCoord = new Vec2();
        point.lightmapCoord = new Vec2();
        Vec3.scale(this.position, pFactor, point.position);
        Vec2.scale(this.texCoord, pFactor, point.texCoord);
        Vec2.scale(this.lightmapCoord, pFactor, point.lightmapCoord);
        return point;
    }
    /**
     * Component-wise sum of this and pFuture in a new BspVertex; normal stays null there too.
     */
    public final BspVertex combine(final BspVertex pFuture) {
        BspVertex point = new BspVertex();
        point.position = new Vec3();
        point.texCoord = new Vec2();
        point.lightmapCoord = new Vec2();
        Vec3.add(this.position, pFuture.position, point.position);
        Vec2.add(this.texCoord, pFuture.texCoord, point.texCoord);
        Vec2.add(this.lightmapCoord, pFuture.lightmapCoord, point.lightmapCoord);
        return point;
    }
}
