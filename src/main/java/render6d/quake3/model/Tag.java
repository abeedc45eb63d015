package render6d.quake3.model;

/**
 * Tag of an Ms3dModel with a three-float origin.
 */
final class Tag {
    final Ms3dModel renderer;
    byte level,type,flags;
    float[] origin;
    Tag(Ms3dModel pRenderer) {
        renderer = pRenderer;
        origin = new float[3];
    }
}
