package render6d.quake3.buffer;

/**
 * Per-surface patch record holding its texture index, its control-point grid size, its patch count
 * and the patch meshes built for it.
 */
public final class SurfaceHeader
{
	public int textureIndex;
	public int gridWidth;
	public int gridHeight;
	public int patchCount;
	public int shaderIndex;

	public BezierPatch[] patchMeshes;
}
