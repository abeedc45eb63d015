package render6d.quake3.model;

/**
 * Vertex of an Ms3dModel with a three-float position.
 */
final class Ms3dVertex {
    final Ms3dModel renderer;
    byte referenceCount,jointIndex,flags;
    float[] position;
    Ms3dVertex(Ms3dModel pRenderer) {
        renderer = pRenderer;
        position = new float[3];
    }
}
