package render6d.quake3.buffer;

/**
 * Per-surface record holding the start and count of its vertices, its index count, its shader and
 * any patch meshes built for it.
 */
public final class SurfaceHeader
{
	public int type;
	public int firstVertex;
	public int vertexCount;
	public int indexCount;
	public int shaderIndex;

	public BezierPatch[] patchMeshes;
}
