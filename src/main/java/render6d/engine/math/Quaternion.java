/*
 * Stores a rotation as four floats with the scalar in values[3]; fromEuler builds it, slerp blends
 * two of them, and toMatrix expands it into a 4x4 matrix. slerp works directly on the values
 * arrays of its arguments and on the private scale helper, and it changes a and b as it runs, so
 * callers should pass copies they can discard.
 */
package render6d.engine.math;

import android.util.FloatMath;

public final class Quaternion {
    float[] values = new float[4];
    /**
     * Blends a toward b by t along the shorter arc: a negative dot product makes it negate b,
     * since q and -q give the same rotation. For example, a=(0,0,0,1), b=(0,0,1,0) and t=0.5 give
     * omega=π/2 and weights sin(π/4)≈0.7071, so the result is (0,0,0.7071,0.7071).
     */
    public static void slerp(Quaternion a, Quaternion b, float t, Quaternion result) {
        float cosom = a.values[0] * b.values[0] + a.values[1] * b.values[1] + a.values[2] * b.values[2] + a.values[3] * b.values[3];
        if(cosom < 0.0F) {
            b.values[0] *= -1.0F;
            b.values[1] *= -1.0F;
            b.values[2] *= -1.0F;
            b.values[3] *= -1.0F;
            cosom *= -1.0F;
        }

        // Nearly identical orientations: use normalized linear interpolation.
        if(cosom < 1.00001F && cosom > 0.99999F) {
            // The else branch would divide by a sinOmega near zero, so here the result is a + t(b
            // - a), rescaled to unit length.
            result.values[0] = b.values[0] - a.values[0];
            result.values[1] = b.values[1] - a.values[1];
            result.values[2] = b.values[2] - a.values[2];
            result.values[3] = b.values[3] - a.values[3];
            result.scale(t);
            result.values[0] += a.values[0];
            result.values[1] += a.values[1];
            result.values[2] += a.values[2];
            result.values[3] += a.values[3];
            float l = (float)Math.sqrt((double)(result.values[0] * result.values[0] + result.values[1] * result.values[1] + result.values[2] * result.values[2] + result.values[3] * result.values[3]));
            l = 1.0F / l;
            // Skips rescaling when the blend already has unit length.
            if(l != 1.0F) {
                result.values[0] *= l;
                result.values[1] *= l;
                result.values[2] *= l;
                result.values[3] *= l;
            }
        } else {
            // cosom is at least 0 after the sign flip, so omega is at most π/2.
            float omega = (float) Math.acos(cosom);
            float sinOmega = FloatMath.sin(omega);
            // a and b are scaled in place by their weights; at t=0, b's weight is 0, and dividing
            // by sin omega gives back a.
            a.scale(FloatMath.sin((1.0F - t) * omega));
            b.scale(FloatMath.sin(t * omega));
            result.values[0] = a.values[0] + b.values[0];
            result.values[1] = a.values[1] + b.values[1];
            result.values[2] = a.values[2] + b.values[2];
            result.values[3] = a.values[3] + b.values[3];
            result.scale(1.0F / sinOmega);
        }
    }

    private void scale(float factor) {
        this.values[0] *= factor;
        this.values[1] *= factor;
        this.values[2] *= factor;
        this.values[3] *= factor;
    }

    /**
     * s1–s3 and c1–c3 are the sines and cosines of the half angles. values[3] is the scalar part.
     */
    public void fromEuler(float p, float y, float r) {
        // Angles are in radians. p=y=r=0 gives (0,0,0,1), and r=π alone gives (0,0,1,0).
        float hp = p * 0.5F;
        float hy = y * 0.5F;
        float hr = r * 0.5F;
        float s1 = FloatMath.sin(hp);
        float s2 = FloatMath.sin(hy);
        float s3 = FloatMath.sin(hr);
        float c1 = FloatMath.cos(hp);
        float c2 = FloatMath.cos(hy);
        float c3 = FloatMath.cos(hr);
        this.values[0] = s1 * c2 * c3 - c1 * s2 * s3;
        this.values[1] = c1 * s2 * c3 + s1 * c2 * s3;
        this.values[2] = c1 * c2 * s3 - s1 * s2 * c3;
        this.values[3] = s3 * (s2 * s1) + c3 * (c2 * c1);
    }


    /**
     * Writes a column-major 4x4 rotation with zero translation; the 1 - 2(...) diagonal terms hold
     * only for a unit quaternion.
     */
    public void toMatrix(float[] target) {
        float x2 = this.values[0] * this.values[0];
        float xy = this.values[0] * this.values[1];
        float xz = this.values[0] * this.values[2];
        float xw = this.values[0] * this.values[3];
        float y2 = this.values[1] * this.values[1];
        float yz = this.values[1] * this.values[2];
        float yw = this.values[1] * this.values[3];
        float z2 = this.values[2] * this.values[2];
        float zw = this.values[2] * this.values[3];

        target[0] = 1.0F - 2.0F * (y2 + z2);
        target[1] = 2.0F * xy + 2.0F * zw;
        target[2] = 2.0F * xz - 2.0F * yw;
        target[3] = 0.0F;
        target[4] = 2.0F * xy - 2.0F * zw;
        target[5] = 1.0F - 2.0F * (z2 + x2);
        target[6] = 2.0F * yz + 2.0F * xw;
        target[7] = 0.0F;
        target[8] = 2.0F * xz + 2.0F * yw;
        target[9] = 2.0F * yz - 2.0F * xw;
        target[10] = 1.0F - 2.0F * (x2 + y2);
        target[11] = 0.0F;
        target[12] = 0.0F;
        target[13] = 0.0F;
        target[14] = 0.0F;
        target[15] = 1.0F;
    }

}
