package render6d.quake3.model;

/**
 * Brush of a BspMap: its range in the brush side list and the texture whose contents it takes.
 */
public final class Brush {
    final BspMap file;
    public Brush(BspMap pFile) {
        file = pFile;
    }
    public int firstSide, sideCount, texture;
}
