/*
 * Four-component vector whose first three components live in a Vec3.
 */
package render6d.engine.math;

public final class Vec4 {
    public Vec3 xyz;
    public float w;

    float[] buffer = new float[4];

    public Vec4() {
        xyz = new Vec3();
        xyz.x = 0f;
        xyz.y = 0f;
        xyz.z = 0f;
        w = 0f;
    }
    public Vec4(float x, float y, float z, float w) {
        xyz = new Vec3();
        xyz.x = x;
        xyz.y = y;
        xyz.z = z;
        this.w = w;
    }

    /**
     * Divides all four components by the xyz length, not the 4D length, so (3,0,4,10) becomes
     * (0.6,0,0.8,2).
     */
    public void normalize() {
        float wl = xyz.length();
        xyz.normalize();
        w = w / wl;
    }

    public void set(float x, float y, float z, float w) {
        xyz.x = x;
        xyz.y = y;
        xyz.z = z;
        this.w = w;
    }
}
