package render6d.quake3.model;

/**
 * Normals and texture coordinates stay null until filled; vertexIndices holds three.
 */
final class Ms3dTriangle {
    final Ms3dModel renderer;
    Ms3dTriangle(Ms3dModel pRenderer) {
        renderer = pRenderer;
        vertexIndices = new int[3];
        normals = null; 
        texCoords = null; 
    }
    int[] vertexIndices;
    byte smoothingGroup,groupIndex;
    short flags;
    float[][] normals;
    float[][] texCoords;
}
