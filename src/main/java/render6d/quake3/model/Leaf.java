package render6d.quake3.model;

import surreal.quake3.collision.TraceNode;

/**
 * BSP leaf: its cluster and area, and its ranges in the leaf brush and leaf face lists.
 */
public final class Leaf extends TraceNode {
    public int cluster;
    public int area;
    public int firstBrush;
    public int brushCount;
    public int firstFace, faceCount;

    public Leaf(BspMap pFile) {
        file = pFile;
    }
    final BspMap file;
}
