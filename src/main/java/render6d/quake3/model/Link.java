package render6d.quake3.model;

/**
 * Brush side of a BspMap: its plane and texture.
 */
public final class Link {
    final BspMap file;
    public Link(BspMap pFile) {
        file = pFile;
    }
    public int plane;
    int texture;
}
