package surreal.quake3.engine;

import android.content.Context;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import render6d.engine.math.Vec3;
import render6d.engine.math.Vec4;
import render6d.texture.BitMap;
import render6d.quake3.buffer.SurfaceHeader;
import render6d.quake3.model.Node;
import render6d.quake3.model.BspMap;
import render6d.quake3.model.Leaf;
import render6d.quake3.model.NameTable;
import render6d.quake3.model.Surface;
import surreal.quake3.material.MovementClip;
import surreal.quake3.material.SlidingMovementClip;

/**
 * Draws the world BSP tree each frame, so that each surface is drawn at most once per frame.
 */
public final class BspRenderer 
{
	final float lodStep = 1f/32;
	private final int vertexStride = 5;
	
	/**
	 * vertex buffers
	 */
	private FloatBuffer vertexData;
	
	/**
	 * VBO-ID's
	 */
	int vertexBufferId, texCoordBufferId;
	
	MovementClip playerClip = null;
	MovementClip boxClip = null;
	EntityTracker entities = null;

	/**
	 * bsp tree elements
	 */
	private BspMap map = new BspMap();
	private Node[] nodes = null;
	private Leaf[] leaves = null;
	private int[] leafSurfaces = null;
	private Vec4[] planes = null;

	private BitMap visited = new BitMap();

	/**
	 * camera and view frustum
	 */
	private ViewSource camera = null;

	private GL10 gl;
	
	/**
	 * render the world bsp tree
	 */
	private void renderTree(int index, int cullResult)
	{
		// A negative index marks a leaf. The near child is drawn by recursion and the far child by
		// looping, so surfaces come front to back from the camera.
		while (index >= 0)
		{
			// allow frustum culling
			Node node = nodes[index];			
			// The value 3 means the box still needs a frustum test. Any other value except 1 is
			// passed down so children skip the test, and 1 stops the branch.
			if (cullResult == 3)
			{
				cullResult = camera.cullBox(node.minBounds, node.maxBounds);
				// invisible? stop
				if (cullResult == 1)
				{
					return;
				}
			}
			
			Vec4 plane = planes[node.plane];
			if (Vec3.dot(plane.xyz, camera.getPosition()) - plane.w > 0)
			{
				renderTree(node.front, cullResult);
				index = node.back;
			}
			else
			{
				renderTree(node.back, cullResult);
				index = node.front;
			}
		}
		
		// Turns the encoded leaf back into an array index, e.g. -1 becomes 0 and -5 becomes 4.
		index = ~index;
		
		// The cluster test uses the cluster from the last updateVisibility call, so that call must
		// come before render.
		Leaf leaf = leaves[index];
		
		// not visible from current viewpoint?
		if (!map.isClusterVisible(cluster, leaf.cluster))
		{
			return;
		}

		// already frustum culled?
		if (cullResult == 3 && camera.cullBox(leaf.minBounds, leaf.maxBounds) == 1)
		{
			return;
		}

		// draw all surfaces
		int firstSurface, surfaceEnd;
		firstSurface = leaf.firstFace;
		// surfaceEnd is an end bound, not a count: firstFace 10 with faceCount 3 gives indices
		// 10 to 12.
		surfaceEnd = firstSurface + leaf.faceCount;
		
		for (int i = leaf.firstFace; i < surfaceEnd; i++)
		{
			int sind = leafSurfaces[i];
			// Several leaves can list the same surface, and this bitmap stops a second draw.
			// render restores it every frame.
			if (visited.get(sind) != 0)
				continue;
				
			visited.set(sind);
			
			// regular surface
			if (surfaces[sind].type == 1)
			{
				int gltexId = map.getTextureId(surfaces[sind].textureIndex);
				
				// no texture
				if (gltexId < 0)
					continue;

				// Skips redundant binds. An id of 0 keeps the texture that is already bound.
				if (boundTexture != gltexId && gltexId > 0)
				{
					boundTexture = gltexId;
					gl.glBindTexture(GL10.GL_TEXTURE_2D, boundTexture);
				}

				// bind vertex and texcoord buffers
				GL11 gl2 = (GL11) gl;
				gl2.glBindBuffer(GL11.GL_ARRAY_BUFFER, vertexBufferId);
				// With a buffer bound, the last argument is a byte offset into that buffer. Stride
				// 0 means packed xyz triples.
				gl2.glVertexPointer(3, GL10.GL_FLOAT, 0, 0);
				gl2.glBindBuffer(GL11.GL_ARRAY_BUFFER, texCoordBufferId);
				gl2.glTexCoordPointer(2, GL10.GL_FLOAT, 0, 0);

				// firstVertex indexes the whole shared vertex buffer, not a per-surface range.
				gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, surfaces[sind].firstVertex, surfaces[sind].vertexCount);

				gl2.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
				gl2.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
			}
			// patches
			if (surfaces[sind].type == 2)
			{
				SurfaceHeader header;
				header =  surfaces[sind].mesh;

				int gltexId = map.getTextureId(header.textureIndex);
				
				// texture could not be loaded
				if (gltexId == -2)
				{
					continue;
				}

				// rebind texture if necessary
				if (boundTexture != gltexId && gltexId > 0)
				{
					boundTexture = gltexId;
					gl.glBindTexture(GL10.GL_TEXTURE_2D, boundTexture);
				}
				
				// disable backface culling
				gl.glDisable(GL10.GL_CULL_FACE);
				
				// render all tris
				for (int i2 = 0; i2 < header.patchCount; i2++)
				{
					// Culling is switched on again afterwards so later surfaces keep backface
					// culling.
					header.patchMeshes[i2].draw(gl);
				}

				// re-enable backface culling
				gl.glEnable(GL10.GL_CULL_FACE);

				continue;
			}

			// meshes
			if (surfaces[sind].type == 3)
			{
				int gltexId = map.getTextureId(surfaces[sind].textureIndex);
				
				// no texture
				if (gltexId < 0)
					continue;

				if (boundTexture != gltexId && gltexId > 0)
				{
					boundTexture = gltexId;
					gl.glBindTexture(GL10.GL_TEXTURE_2D, boundTexture);
				}

				// bind vertex and texcoord buffers
				GL11 gl2 = (GL11) gl;
				gl2.glBindBuffer(GL11.GL_ARRAY_BUFFER, vertexBufferId);
				gl2.glVertexPointer(3, GL10.GL_FLOAT, 0, 0);
				gl2.glBindBuffer(GL11.GL_ARRAY_BUFFER, texCoordBufferId);
				gl2.glTexCoordPointer(2, GL10.GL_FLOAT, 0, 0);

				surfaces[sind].triangles.draw(gl2);
			}
		}
	}
	
	/**
	 * get spawn position
	 */
	public final float getSpawnAngle(int offset, Vec3 dest)
	{
		// offset picks the offset-th deathmatch spawn, counting from 0. If there are fewer, dest
		// is untouched and 0 is returned.
		int cnt = 0;
		
		// search for info_player_deathmatch
		for (NameTable entry : map.entities)
		{
			String name = (String) entry.entries.get("classname");

			if ("info_player_deathmatch".compareTo(name) == 0)
			{
				if (cnt != offset)
				{
					++cnt;
					continue;
				}

				// found entity, parse origin string
				name = (String) entry.entries.get("origin");

				// Example: origin "64 128 -32" becomes dest (64, -32, -128).
				String[] coords = name.split("[\\s]");

				// recompute axises from quake (x,y,z) to opengl (x,z,-y)
				dest.x = Float.parseFloat(coords[0]);
				dest.y = Float.parseFloat(coords[1]);
				dest.z = Float.parseFloat(coords[2]);

				float t = dest.y;
				dest.y = dest.z;
				dest.z = -t;

				// read in angle; a spawn without one faces angle 0
				name = (String) entry.entries.get("angle");

				return name == null ? 0 : Float.parseFloat(name);
			}
		}
		
		return 0;
	}
	
	public final BspMap getMap()
	{
		return map;
	}
	
	public final void setGl(GL10 gl)
	{
		this.gl = gl;
	}
	
	public final int loadProgress(GL10 gl)
	{
		if (!map.allTexturesLoaded())
		{
			map.loadTexture(gl);
				
			// Integer percent, e.g. 7 of 20 textures gives 35. Call this repeatedly until it
			// returns 100.
			return map.texturesLoaded * 100 / map.numTextures;
		}

		return 100;
	}
	
	public final void unload()
	{
		map.clear();
		
		playerClip = null;
		boxClip = null;
			
		System.gc();
	}

	public final void load()
	{
		
		// load map data
		map.load(context, gl, mapName);
		
		// link parent nodes
		map.linkParents(0, null);
		
		// Cached after linkParents so renderTree can index the arrays directly.
		nodes = map.getNodes();
		planes = map.getPlanes();
		leaves = map.getLeaves();
		leafSurfaces = map.getLeafFaces();
				
		// movement clip that slides and steps
		playerClip = new SlidingMovementClip(map);

		// plain box clip
		boxClip = new MovementClip(map);
		
		float[] vertexPositions = map.getVertexPositions();
				
		// upload vertex data to graphics ram
		ByteBuffer vbb = ByteBuffer.allocateDirect(vertexPositions.length * 4);
		// Native order is needed because GL reads the direct buffer memory as-is. Position 0 makes
		// the upload start at the first float.
		vbb.order(ByteOrder.nativeOrder());
		vertexData = vbb.asFloatBuffer();
		vertexData.put(vertexPositions);
		((Buffer) vertexData).position(0);
		
		// buffer texcoord data
		float[] texCoords = map.getTexCoords();
		ByteBuffer tbb = ByteBuffer.allocateDirect(texCoords.length * 4);
		tbb.order(ByteOrder.nativeOrder());
		texCoordData = tbb.asFloatBuffer();
		texCoordData.put(texCoords);
		((Buffer) texCoordData).position(0);
				
		// generate vertex buffer id's
		GL11 gl2 = (GL11) gl;
		
		int[] vboIds  = new int[1];
		
		// vertex buffer
		gl2.glGenBuffers(1, vboIds, 0);
		vertexBufferId = vboIds[0];		
		gl2.glBindBuffer(GL11.GL_ARRAY_BUFFER, vertexBufferId);		
		// The size is in bytes, 4 per float.
		gl2.glBufferData(GL11.GL_ARRAY_BUFFER, vertexPositions.length * 4, vertexData, GL11.GL_STATIC_DRAW);
		
		//texcoord buffer
		gl2.glGenBuffers(1, vboIds, 0);
		// vboIds is reused, so the first id was copied out before this call.
		texCoordBufferId = vboIds[0];		
		gl2.glBindBuffer(GL11.GL_ARRAY_BUFFER, texCoordBufferId);		
		gl2.glBufferData(GL11.GL_ARRAY_BUFFER, texCoords.length * 4, texCoordData, GL11.GL_STATIC_DRAW);
		
		// get surfaces array
		surfaces = map.getFaces();
		
		// Allocate visited array
		visited.allocate(map.getFaceCount());

		Log.v(getClass().getName(), "setup complete");
	}
	
	// draw call counter
	public int drawCount = 0;
	
	public final void render(GL10 gl)
	{
		// enable vertex buffers (allow static vertex and texture coordinates)
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		
		// reset counters
		resetCounter = 0;
		
		// clear drawcount
		drawCount = 0;

		// clear visited mask
		visited.clear();
		
		// recursive render the bsp tree
		renderTree(0, 3);
		
		GL11 gl2 = (GL11) this.gl;
		gl2.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);	
		gl2.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);	
	}
	
	// Current visible leaf
	private int leaf, 
	
	// current cluster the viewer is in
	cluster, 
	
	// current texture bound to the gl
	boundTexture = -1;
	
	int frameIndex;
	
	private int spareCounter = 0;
	private int spareFlag = 0;
	
	private int resetCounter = 0;
	final boolean debugEnabled = false;
	
	private Surface[] surfaces;
	/**
	 * update anything view dependant
	 */
	public final void updateVisibility()
	{
		leaf = map.findLeaf(camera.getPosition());
		cluster = map.getLeafCluster(leaf);
	}
	
	/**
	 * retrieve current cluster
	 */
	public final int getCluster()
	{
		return cluster;
	}
	
	/**
	 * retrieve currently bound texture
	 */
	public final int getBoundTexture()
	{
		return boundTexture;
	}
	
	private FloatBuffer texCoordData;

	private Context context;
	String mapName;
	
	/**
	 * Only stores references. Map data is read in load().
	 */
	public BspRenderer(ViewSource camera, Context ctx, String mapName)
	{
		this.camera = camera;
		this.context = ctx;
		
		entities = new EntityTracker(this.camera);
		this.mapName = mapName;
	}
}
