package render6d.quake3.model;

/**
 * Joint animation data of an Ms3dModel; name and path are fixed 32-byte fields, bounds three
 * floats.
 */
public final class Animation {
    byte[] nameBytes;
    String name;
    int fps;
    public float[] durations;
    public Keyframe[] keyframes;
    public Animation(final Ms3dModel pRenderer) {
        renderer = pRenderer;
        nameBytes = new byte[32];
        pathBytes = new byte[32];
        minBounds = new float[3];
        maxBounds = new float[3];
    }
    final Ms3dModel renderer;
    byte[] pathBytes;
    int flags, frameCount;
    float[] minBounds;
    float[] maxBounds;
    Keyframe[] pendingKeyframes;
    String path;
    float[] weights;
    float[] offsets;
    byte type;
}
