package render6d.quake3.model;

/**
 * Three integer corners, tied to the BspMap it was read from.
 */
public final class Triangle {
    final BspMap file;
    public Triangle(BspMap pFile) {
        file = pFile;
    }
    public int first,second,third;
}
