package render6d.quake3.model;

/**
 * A target value and flags, tied to one BspMap.
 */
public final class Link {
    final BspMap file;
    public Link(BspMap pFile) {
        file = pFile;
    }
    public int target;
    int flags;
}
