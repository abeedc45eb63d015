/*
 * Static helpers for 16-float column-major matrices: they build a rotation from yaw, pitch and
 * roll, subtract a matrix's translation from a point, and rotate a vector by the transposed
 * rotation.
 */
package render6d.engine.math;

import android.util.FloatMath;

public final class Transforms {
    private static float[] tmp = new float[3];
    /**
     * Angles are in radians. Six entries are left untouched, so pass an identity or zeroed matrix.
     */
    public static void fromEuler(float[] outMatrix, float yaw, float pitch, float roll) {
        float cy = FloatMath.cos(yaw);
        float cp = FloatMath.cos(pitch);
        float cr = FloatMath.cos(roll);
        float sy = FloatMath.sin(yaw);
        float sp = FloatMath.sin(pitch);
        float sr = FloatMath.sin(roll);
        float sysp = sy * sp;
        float cysp = cy * sp;
        outMatrix[0] = cp * cr;
        outMatrix[1] = cp * sr;
        outMatrix[2] = -sp;
        outMatrix[4] = sysp * cr - cy * sr;
        outMatrix[5] = sysp * sr + cy * cr;
        outMatrix[6] = sy * cp;
        outMatrix[8] = cysp * cr + sy * sr;
        outMatrix[9] = cysp * sr - sy * cr;
        outMatrix[10] = cp * cy;
        outMatrix[15] = 1.0F;
    }

    public static void untranslate(float[] matrix, float[] v) {
        v[0] -= matrix[12];
        v[1] -= matrix[13];
        v[2] -= matrix[14];
    }

    /**
     * Computes the transpose times v; tmp keeps v intact until all three outputs are done.
     */
    public static void rotateVector(float[] m, float[] v) {
        tmp[0] = v[0] * m[0] + v[1] * m[1] + v[2] * m[2];
        tmp[1] = v[0] * m[4] + v[1] * m[5] + v[2] * m[6];
        tmp[2] = v[0] * m[8] + v[1] * m[9] + v[2] * m[10];
        System.arraycopy(tmp, 0, v, 0, 3);
    }

}
