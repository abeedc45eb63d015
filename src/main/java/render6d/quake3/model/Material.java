package render6d.quake3.model;

/**
 * Material of an Ms3dModel: four-component colours, a 32-byte name, and 128-byte vertex and
 * fragment code.
 */
final class Material {
    final Ms3dModel renderer;
    byte[] nameBytes, vertexCode, fragmentCode;
    float[] ambient, diffuse, specular, emissive;
    float shininess;
    byte mode;
    float alpha;
    int passCount;
    Material(Ms3dModel pRenderer) {
        renderer = pRenderer;
        nameBytes = new byte[32];
        ambient = new float[4];
        diffuse = new float[4];
        specular = new float[4];
        emissive = new float[4];
        vertexCode = new byte[64*2];
        fragmentCode = new byte[64*2];
    }
}
