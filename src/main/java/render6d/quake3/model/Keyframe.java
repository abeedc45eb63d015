package render6d.quake3.model;

/**
 * A keyframe time with a three-float position.
 */
public final class Keyframe {
    public Keyframe(final Ms3dModel pRenderer) {
        renderer = pRenderer;
        position = new float[3];
    }
    final Ms3dModel renderer;
    float[] position;
    public float time;
}
