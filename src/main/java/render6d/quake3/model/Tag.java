package render6d.quake3.model;

/**
 * Tag of an Ms3dModel with a three-float position.
 */
final class Tag {
    final Ms3dModel renderer;
    byte referenceCount,jointIndex,flags;
    float[] position;
    Tag(Ms3dModel pRenderer) {
        renderer = pRenderer;
        position = new float[3];
    }
}
