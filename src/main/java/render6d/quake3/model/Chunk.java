package render6d.quake3.model;

/**
 * Visibility data: the cluster count, the bytes in each cluster's row of bits, and the rows.
 */
public final class Chunk {
    final BspMap file;
    public Chunk(BspMap pFile) {
        file = pFile;
    }
    public int clusterCount, bytesPerCluster;
    public byte[] data;
}
