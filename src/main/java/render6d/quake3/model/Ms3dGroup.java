/*
 * One named group of an Ms3dModel, holding its triangle indices, index buffer, VBO id, flags and
 * material index.
 */
package render6d.quake3.model;

import java.nio.ShortBuffer;

final class Ms3dGroup {
    final Ms3dModel renderer;
    int[] triangleIndices;
    short[] indices;
    ShortBuffer indexBuffer;
    int indexVbo;
    byte[] name;
    byte flags,materialIndex;
    int triangleCount;
    Ms3dGroup(Ms3dModel pRenderer) {
        renderer = pRenderer;
        name = new byte[32];
    }
}
