package render6d.quake3.model;

import surreal.quake3.collision.TraceNode;

/**
 * BSP tree node: the index of its splitting plane and its front and back children, where a
 * negative child is ~leafIndex.
 */
public final class Node extends TraceNode {
    public int plane;
    public int front;
    public int back;

    public Node(BspMap pFile) {
        file = pFile;
    }
    final BspMap file;
}
