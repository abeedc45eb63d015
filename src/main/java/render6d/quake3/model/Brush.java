package render6d.quake3.model;

import surreal.quake3.collision.TraceNode;

/**
 * Trace node with a first face, first vertex and vertex count, plus contents and flags.
 */
public final class Brush extends TraceNode {
    final BspMap file;
    public Brush(BspMap pFile) {
        file = pFile;
    }
    public int firstFace;
    public int faceCount;
    public int firstVertex, vertexCount;
    public int contents, flags;
}
