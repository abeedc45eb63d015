/*
 * Wraps a raw-typed HashMap of entries, created empty, for a BspMap.
 */
package render6d.quake3.model;

import java.util.HashMap;

public final class NameTable {
    final BspMap file;
    public NameTable(BspMap pFile) {
        file = pFile;
        entries = new HashMap();
    }
    public HashMap entries;
}
