package render6d.quake3.model;

import render6d.engine.math.Vec3;
import render6d.quake3.buffer.SurfaceHeader;
import render6d.quake3.buffer.TriangleBuffer;

/**
 * activeIndex starts at -1 and mesh and triangles at null; the from, to, offset and duration arrays
 * hold two entries each.
 */
public final class Surface {
    public Surface(BspMap pFile) {
        file = pFile;
        fromFrames = new int[2];
        toFrames = new int[2];
        offsets = new Vec3[2];
        durations = new int[2];
        activeIndex = -1;
        mesh = null;
        triangles = null;
    }
    final BspMap file;
    Vec3 position, normal;
    public int textureIndex, effect;
    public int type;
    public int duration, firstVertex;
    public int vertexCount, firstMeshIndex, meshIndexCount, lightmapIndex;
    public SurfaceHeader mesh;
    public TriangleBuffer triangles;
    int[] fromFrames, toFrames, durations;
    Vec3[] offsets;
    int activeIndex;
}
