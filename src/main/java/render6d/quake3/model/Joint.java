package render6d.quake3.model;

/**
 * Joint animation data of an Ms3dModel; name and parent name are fixed 32-byte fields, rotation
 * and position three floats.
 */
public final class Joint {
    byte[] nameBytes;
    String name;
    int rotationKeyCount;
    public float[] localMatrix;
    public Keyframe[] translationKeys;
    public Joint(final Ms3dModel pRenderer) {
        renderer = pRenderer;
        nameBytes = new byte[32];
        parentNameBytes = new byte[32];
        rotation = new float[3];
        position = new float[3];
    }
    final Ms3dModel renderer;
    byte[] parentNameBytes;
    int translationKeyCount, parentIndex;
    float[] rotation;
    float[] position;
    Keyframe[] rotationKeys;
    String parentName;
    float[] absoluteMatrix;
    float[] finalMatrix;
    byte flags;
}
