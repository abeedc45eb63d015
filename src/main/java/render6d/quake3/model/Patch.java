package render6d.quake3.model;

/**
 * Control and tessellated points stay null until filled; dimensions holds three.
 */
final class Patch {
    final Ms3dModel renderer;
    Patch(Ms3dModel pRenderer) {
        renderer = pRenderer;
        dimensions = new int[3];
        controlPoints = null; 
        tessellated = null; 
    }
    int[] dimensions;
    byte kind,level;
    short flags;
    float[][] controlPoints;
    float[][] tessellated;
}
