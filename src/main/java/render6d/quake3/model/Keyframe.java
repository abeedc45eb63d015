package render6d.quake3.model;

/**
 * A keyframe time with three float values.
 */
public final class Keyframe {
    public Keyframe(final Ms3dModel pRenderer) {
        renderer = pRenderer;
        values = new float[3];
    }
    final Ms3dModel renderer;
    float[] values;
    public float time;
}
