package render6d.quake3.model;

/**
 * Material of an Ms3dModel: four-component colours, a 32-byte name, and 128-byte texture and
 * alpha map names.
 */
final class Material {
    final Ms3dModel renderer;
    byte[] name, textureName, alphaMap;
    float[] ambient, diffuse, specular, emissive;
    float shininess;
    byte mode;
    float transparency;
    int textureId;
    Material(Ms3dModel pRenderer) {
        renderer = pRenderer;
        name = new byte[32];
        ambient = new float[4];
        diffuse = new float[4];
        specular = new float[4];
        emissive = new float[4];
        textureName = new byte[64*2];
        alphaMap = new byte[64*2];
    }
}
