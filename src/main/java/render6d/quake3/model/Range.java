/*
 * Records a start and length pair that belongs to a BspMap.
 */
package render6d.quake3.model;

public final class Range {
    final BspMap file;
    public Range(BspMap pFile) {
        file = pFile;
    }
    int start, length;
}
