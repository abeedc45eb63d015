package render6d.quake3.model;

import java.nio.ShortBuffer;

/**
 * Index group of an Ms3dModel with a fixed 32-byte name.
 */
final class Triangles {
    final Ms3dModel renderer;
    int[] indices;
    short[] shortIndices;
    ShortBuffer shortBuffer;
    int bufferId;
    byte[] nameBytes;
    byte mode,kind;
    int count;
    Triangles(Ms3dModel pRenderer) {
        renderer = pRenderer;
        nameBytes = new byte[32];
    }
}
