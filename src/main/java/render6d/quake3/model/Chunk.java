package render6d.quake3.model;

/**
 * A byte range by offset and size, with its data.
 */
public final class Chunk {
    final BspMap file;
    public Chunk(BspMap pFile) {
        file = pFile;
    }
    public int offset, size;
    public byte[] data;
}
