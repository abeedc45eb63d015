/*
 * Holds a map file's four-byte magic field and its version number.
 */
package render6d.quake3.model;

public final class Header {
    final BspMap file;
    public Header(BspMap pFile) {
        file = pFile;
        magic = new byte[4];
    }
    byte[] magic;
    int version;
}
