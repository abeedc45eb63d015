package render6d.quake3.model;

/**
 * Brush side of a BspMap: its plane and texture.
 */
public final class BrushSide {
    final BspMap file;
    public BrushSide(BspMap pFile) {
        file = pFile;
    }
    public int plane;
    int texture;
}
