package render6d.quake3.model;

import surreal.quake3.collision.TraceNode;

/**
 * Trace node carrying cluster, area and first brush.
 */
public final class Leaf extends TraceNode {
    public int cluster;
    public int area;
    public int firstBrush;

    public Leaf(BspMap pFile) {
        file = pFile;
    }
    final BspMap file;
}
