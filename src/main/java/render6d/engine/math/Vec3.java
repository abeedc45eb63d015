/*
 * Mutable 3D vector. Its in-place methods return this for chaining, and its static forms write
 * into an out argument. scaled and toArray return reused storage, so their results must be used
 * before the next call.
 */
package render6d.engine.math;

public final class Vec3 {
    public float x = 0f;
    public float y = 0f;
    public float z = 0f;
    /**
     * Shared by all instances through scaled.
     */
    static Vec3 scratch = new Vec3();
    /**
     * Reused by toArray on each call.
     */
    float[] buffer = new float[4];
    public Vec3() {
        super();

    }

    public Vec3(float x, float y, float z) {
        super();
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vec3(Vec3 other) {
        this.x = other.x;
        this.y = other.y;
        this.z = other.z;
    }

    /**
     * Returns the same array each time, with w set to 1 as a homogeneous point.
     */
    public float[] toArray() {
        buffer[0] = x;
        buffer[1] = y;
        buffer[2] = z;
        buffer[3] = 1f;
        return buffer;
    }

    public float length() {
        return (float) Math.sqrt((x * x) + (y * y) + (z * z));
    }

    public Vec3 copy(Vec3 b) {
        this.x = b.x;
        this.y = b.y;
        this.z = b.z;
        return this;
    }

    public Vec3 addInPlace(Vec3 b) {
        x += b.x;
        y += b.y;
        z += b.z;
        return this;
    }

    public Vec3 scaleInPlace(float s) {
        x *= s;
        y *= s;
        z *= s;
        return this;
    }

    // Returns a shared scratch instance; the result is overwritten by the next call.
    public Vec3 scaled(float s) {
        scratch.x = x * s;
        scratch.y = y * s;
        scratch.z = z * s;
        return scratch;
    }

    /**
     * vOut must not be v1 or v2, because v1.x and v2.x are read after vOut.x is written. For
     * example, (1,0,0)×(0,1,0) = (0,0,1).
     */
    public static void cross(Vec3 v1, Vec3 v2, Vec3 vOut) {
        vOut.x = (v1.y * v2.z) - (v1.z * v2.y);
        vOut.y = (v1.z * v2.x) - (v1.x * v2.z);
        vOut.z = (v1.x * v2.y) - (v1.y * v2.x);
    }

    public static float dot(Vec3 a, Vec3 b) {
        return (a.x * b.x) + (a.y * b.y) + (a.z * b.z);
    }



    public static void scale(Vec3 in, float s, Vec3 out) {
        out.x = in.x * s;
        out.y = in.y * s;
        out.z = in.z * s;
    }

    public static void add(Vec3 a, Vec3 b, Vec3 out) {
        out.x = a.x + b.x;
        out.y = a.y + b.y;
        out.z = a.z + b.z;
    }

    public static void subtract(Vec3 a, Vec3 b, Vec3 out) {
        out.x = a.x - b.x;
        out.y = a.y - b.y;
        out.z = a.z - b.z;
    }

    /**
     * A zero vector is left as it is instead of becoming NaN.
     */
    public void normalize() {
        float len = length();
        if (len != 0f) {
            this.x /= len;
            this.y /= len;
            this.z /= len;
        }
    }

    public final void set(float newX, float newY, float newZ) {
        this.x = newX;
        this.y = newY;
        this.z = newZ;
    }

    public void set(float[] values) {
        this.x = values[0];
        this.y = values[1];
        this.z = values[2];
    }

    public void set(Vec3 other) {
        this.x = other.x;
        this.y = other.y;
        this.z = other.z;
    }


    /**
     * Exact float comparison, with no tolerance.
     */
    public final boolean equalsVec(Vec3 n) {
        return x == n.x && y == n.y && z == n.z;
    }

    public String toString() {
        return x + ", " + y + ", " + z;
    }
}
