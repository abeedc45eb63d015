/*
 * BspMap shader entry with a 64-byte name buffer, a name string, surface flags and content flags.
 */
package render6d.quake3.model;

public final class ShaderRef {
    final BspMap file;
    byte[] nameBytes;
    public String name;
    public int flags;
    public int contentFlags;
    public ShaderRef(BspMap pFile) {
        file = pFile;
        nameBytes = new byte[64];
    }
}
