/*
 * Parses a BSP map file into in-memory arrays and GL-side buffers, then answers spatial,
 * visibility and texture queries against them. load reads a fixed header of lump offsets and seeks
 * to each lump in turn through a marked, fully buffered stream. It converts coordinates from z-up
 * to y-up, builds triangle and Bezier patch buffers, and flattens vertices into plain float arrays
 * before dropping the per-vertex objects. Textures are then loaded one per loadTexture call until
 * allTexturesLoaded reports true, filling a name-to-handle map that getTextureId reads. findLeaf,
 * linkParents and isClusterVisible walk the node tree and the cluster bit matrix that load filled,
 * and clear releases that data again.
 */
package render6d.quake3.model;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.khronos.opengles.GL10;

import surreal.quake3.collision.TraceNode;
import surreal.quake3.engine.GameEngine;
import render6d.engine.math.Vec2;
import render6d.engine.math.Vec3;
import render6d.engine.math.Vec4;
import render6d.texture.CompressedTextureLoader;
import render6d.quake3.buffer.BezierPatch;
import render6d.quake3.buffer.SurfaceHeader;
import render6d.quake3.buffer.TriangleBuffer;

public final class BspMap {
	/**
	 * The header is 144 bytes: 17 lumps of two ints each take 136, leaving 8 bytes ahead of them,
	 * which load reads as the magic bytes and the version int.
	 */
	private static final int HEADER_SIZE = 144;
	private static final int LUMP_COUNT = 17;

	/**
	 * Lump slots by their index in the header table; only the lumps that load reads are named
	 * here, so slots 7, 12, 14 and 15 have no constant.
	 */
	private static final int LUMP_ENTITIES = 0;
	private static final int LUMP_TEXTURES = 1;
	private static final int LUMP_PLANES = 2;
	private static final int LUMP_NODES = 3;
	private static final int LUMP_LEAVES = 4;
	private static final int LUMP_LEAVE_FACES = 5;
	private static final int LUMP_LEAVE_BRUSHES = 6;
	private static final int LUMP_BRUSHES = 8;
	private static final int LUMP_BRUSH_SIDES = 9;
	private static final int LUMP_VERTICES = 10;
	private static final int LUMP_INDICES = 11;
	private static final int LUMP_SURFACES = 13;
	private static final int LUMP_VISIBILITY = 16;

	/**
	 * Record sizes in bytes; each lump's record count is its length divided by one of these, with
	 * any remainder ignored. For example, a vertex is ten floats plus four color bytes (44), and a
	 * face is 12 ints, 12 floats and 2 ints (104).
	 */
	private static final int INTEGER_SIZE = 4;
	private static final int VERTEX_SIZE = 44;
	private static final int TEXTURE_SIZE = 72;
	private static final int FACE_SIZE = 104;
	private static final int NODE_SIZE = 36;
	private static final int LEAF_SIZE = 48;
	private static final int PLANE_SIZE = 16;
	private static final int BRUSH_SIZE = 12;
	private static final int BRUSH_SIDE_SIZE = 8;

	public int loadState = 0;

	private Header header;
	/**
	 * Start/length pairs from the header, each checked against the file size; the array is
	 * released once load finishes.
	 */
	private Range lumps[];

	/**
	 * Cluster-to-cluster visibility bit matrix; its data stays null when the map has no visibility
	 * lump, which makes isClusterVisible report every pair as visible.
	 */
	public Chunk visibility;
	/**
	 * Nodes are kept in file order, and a child index below zero refers to leaf ~index, so leaves
	 * are reached from nodes only through that encoding.
	 */
	public Node[] nodes;
	public Leaf[] leaves;

	/**
	 * The per-vertex objects exist only during load; once buildRenderArrays has copied positions
	 * and texture coordinates out, they are nulled, so later code must use getVertexPositions and
	 * getTexCoords.
	 */
	private BspVertex vertices[];
	private ShaderRef textures[];
	private Surface faces[];
	private int meshIndices[];
	private SurfaceHeader patches[];
	private BrushSide brushSides[];
	private Brush brushes[];
	private int leafBrushes[];
	private Vec4 planes[];
	private int leafFaces[];

	private int numVertices;
	public int numTextures;
	private int numFaces;
	private int numNodes;
	private int numLeaves;
	private int numLeafFaces;
	private int numPlanes;
	private int numBrushes;
	private int numBrushSides;
	private int numLeafBrushes;

	/**
	 * Flat arrays with three floats per vertex for positions and two for texture coordinates,
	 * indexed by the same vertex number as the file.
	 */
	private float[] vertexPositions;
	private float[] texCoords;

	/**
	 * Count of textures already attempted by loadTexture, and therefore the index of the next one;
	 * it rises on failure too.
	 */
	public int texturesLoaded = 0;
	int numMeshIndices = 0;
	int vertexTotal, indexTotal;
	/**
	 * When true, load reads the map from the external storage folder instead of the app's private
	 * Data directory.
	 */
	public static boolean useSdcard = false;
	/**
	 * One key/value table per entity block parsed from the entity lump.
	 */
	public NameTable entities[];
	/**
	 * Spawn position and angle stay at the zero vector and 0 unless an info_player_deathmatch
	 * entity is found.
	 */
	public Vec3 spawnPosition;
	public float spawnAngle;
	/**
	 * Held weakly so the map does not keep the Context alive; loadTexture does nothing once it has
	 * been cleared.
	 */
	WeakReference contextRef;
	/**
	 * Maps a texture name to its GL handle, to -2 for a caulk texture that failed to load, or to
	 * -1 for any other failure.
	 */
	private HashMap textureIndex;
	private int[] textureHandle;
	/**
	 * textureFilter and textureWrap are passed unchanged to CompressedTextureLoader.
	 */
	int textureFilter = 6;
	int textureWrap = 2;

	/**
	 * Moves to an absolute file offset by rewinding to the mark set at file start when the stream
	 * was opened, then skipping forward. This relies on load sizing both the buffer and the mark
	 * limit to the whole file, so the mark survives every read; a null stream is ignored.
	 */
	private static void seekTo(InputStream stream, long offset) throws IOException {
		if (stream != null) {
			stream.reset();
			stream.skip(offset);
		}
	}

	/**
	 * The header, lump table and visibility holder are allocated up front; all map data stays
	 * unset until load runs.
	 */
	public BspMap() {
		this.spawnPosition = new Vec3();
		this.spawnAngle = 0;

		this.textureIndex = new HashMap();
		this.header = new Header(this);
		this.lumps = new Range[17];
		this.visibility = new Chunk(this);

	}

	/**
	 * Copies each vertex's position and texture coordinate into the flat arrays at stride 3 and 2.
	 * For example, vertex 2's z lands at vertexPositions[8] and its second texture coordinate at
	 * texCoords[5]. It must run before load nulls the vertex objects.
	 */
	private void buildRenderArrays() {
		this.vertexPositions = new float[this.numVertices * 3];
		this.texCoords = new float[this.numVertices * 2];

		for (int i = 0; i < this.numVertices; i++) {
			this.vertexPositions[i * 3 + 0] = this.vertices[i].position.x;
			this.vertexPositions[i * 3 + 1] = this.vertices[i].position.y;
			this.vertexPositions[i * 3 + 2] = this.vertices[i].position.z;

			this.texCoords[i * 2 + 0] = this.vertices[i].texCoord.x;
			this.texCoords[i * 2 + 1] = this.vertices[i].texCoord.y;
		}

		// Each face keeps its own mesh reference, so dropping this array does not free the built
		// patches.
		this.patches = null;

		System.gc();
	}

	/**
	 * Descends from root node 0, taking the front child when the point is strictly in front of the
	 * node's plane, until the index turns negative. Example: a plane with normal (0,1,0) and w 64,
	 * tested against a point with y 100, gives dist 36, so the front child is taken; a point
	 * exactly on the plane (dist 0) goes to the back child. The result ~i maps -1 to leaf 0 and -5
	 * to leaf 4. Planes and positions must both be in the y-up frame that load converts to.
	 */
	public final int findLeaf(Vec3 pos) {
		int i = 0;

		// negative child indices encode leaves as ~leafIndex
		while (i >= 0) {
			final Node n = this.nodes[i];
			final Vec4 p = this.planes[n.plane];
			final float dist = Vec3.dot(p.xyz, pos) - p.w;
			i = ((dist > 0) ? n.front : n.back);
		}

		return ~i;
	}

	public final ShaderRef getTexture(int index) {
		return this.textures[index];
	}

	/**
	 * Drops geometry, tree, brush and visibility data and resets the counts so a new load can
	 * start. Each loop nulls entries up to the stored count, so the counts must match the arrays
	 * load built. textureIndex, texturesLoaded and the entity tables are not touched here.
	 */
	public final synchronized void clear() {
		this.loadState = 0;

		// header
		this.header.version = 0;

		// vertices
		this.numVertices = 0;

		// shader reference
		for (int i = 0; i < this.numTextures; i++) {
			this.textures[i].nameBytes = null;
			this.textures[i].name = null;
			this.textures[i] = null;
		}
		this.numTextures = 0;
		this.textures = null;

		// render data
		for (int i = 0; i < this.numFaces; i++) {
			faces[i].position = null;
			faces[i].offsets[0] = null;
			faces[i].offsets[1] = null;
			faces[i].offsets = null;
			faces[i].normal = null;
			faces[i].triangles = null;

			// Only type 2 and type 3 faces got a mesh in load; all other faces skip the patch
			// teardown.
			if (faces[i].mesh != null) {
				for (int j = 0; j < faces[i].mesh.patchMeshes.length; j++) {
					faces[i].mesh.patchMeshes[j].controlGrid = null;
					faces[i].mesh.patchMeshes[j] = null;
				}
				faces[i].mesh.patchMeshes = null;
				faces[i].mesh = null;
			}
			faces[i] = null;
		}
		this.numFaces = 0;
		this.faces = null;

		this.numMeshIndices = 0;
		this.meshIndices = null;

		this.vertexTotal = 0;
		this.indexTotal = 0;

		// nodes
		for (int i = 0; i < this.numNodes; i++) {
			this.nodes[i] = null;
		}
		this.numNodes = 0;
		this.nodes = null;

		// leaves
		for (int i = 0; i < this.numLeaves; i++) {
			this.leaves[i] = null;
		}
		this.numLeaves = 0;
		this.leaves = null;

		// planes
		for (int i = 0; i < this.numPlanes; i++) {
			this.planes[i] = null;
		}
		this.numPlanes = 0;
		this.planes = null;

		// visibility
		this.visibility.data = null;
		this.visibility.clusterCount = 0;
		this.visibility.bytesPerCluster = 0;

		// brushes
		for (int i = 0; i < this.numBrushes; i++) {
			this.brushes[i] = null;
		}
		this.numBrushes = 0;
		this.brushes = null;

		// brush sides
		for (int i = 0; i < this.numBrushSides; i++) {
			this.brushSides[i] = null;
		}
		this.numBrushSides = 0;
		this.brushSides = null;

		this.numLeafBrushes = 0;
		this.leafBrushes = null;

		// render array
		this.vertexPositions = null;
		this.texCoords = null;

		System.gc();
	}

	/**
	 * Sets the parent link of every node and leaf reachable from node i, with p as the parent of
	 * i. The front chain is followed by the loop and each back subtree by recursion, so recursion
	 * depth grows only with back branches. The loop ends on the leaf at the bottom of the front
	 * chain, which gets the last node as its parent. A negative i links only leaf ~i to p.
	 */
	public final void linkParents(int i, TraceNode p) {
		while (i >= 0) {
			final Node n = this.nodes[i];
			n.parent = p;
			this.linkParents(n.back, n);
			i = n.front;
			p = n;
		}
		this.leaves[~i].parent = p;
	}

	/**
	 * Reads the whole map in a fixed order: header, entities, vertices, textures, faces, mesh
	 * indices, the triangle/patch pass, nodes, leaves, leaf faces, planes, visibility, brushes,
	 * brush sides and leaf brushes. Vertices and mesh indices must be read before the patch pass,
	 * which indexes both. Any I/O or format error closes the stream and is rethrown as a
	 * RuntimeException, leaving fields partly filled.
	 */
	public final void load(Context context, GL10 gl, String fileName) {
		this.contextRef = new WeakReference(context);
		InputStream stream = null;
		long mapSize = 0;
		if (!BspMap.useSdcard) {
			File configDirectory = context.getDir("Data", Context.MODE_PRIVATE);
			File mapFile = new File(configDirectory, fileName);
			GameEngine.debugLog("map:" + fileName);
			GameEngine.debugLog("trying to open map:" + mapFile.getAbsolutePath());
			// If the file is missing, stream stays null, and the check before the header read
			// turns that into a FileNotFoundException.
			if (mapFile.exists()) {
				mapSize = mapFile.length();
				try {
					stream = new FileInputStream(mapFile);

					GameEngine.debugLog("stream supports marking:" + stream.markSupported());
					// available() serves as the file size for the buffer and the mark limit, so
					// seekTo can rewind to file start from any lump.
					int fileSize = stream.available();
					Log.v(this.getClass().getName(), "BSP file size:" + fileSize);
					stream = new BufferedInputStream(stream, fileSize);
					stream.mark(fileSize);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			File mapFile = new File("/sdcard/quake3/baseq3/maps/" + fileName);
			File sdcard = new File("/sdcard/quake3");
			File baseDir = new File("/sdcard/quake3/baseq3");
			File mapDir = new File("/sdcard/quake3/baseq3/maps");

			// On external storage, a missing folder or file throws at once rather than reaching
			// the header check.
			if (!sdcard.exists() || !baseDir.exists() || !mapDir.exists() || !mapFile.exists()) {
				throw new RuntimeException(new FileNotFoundException(mapFile.getPath()));
			}
			mapSize = mapFile.length();

			try {
				stream = new BufferedInputStream(new FileInputStream(mapFile), (int) mapSize);
				stream.mark((int) mapSize);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}

		byte[] byteArray = new byte[BspMap.HEADER_SIZE];
		ByteBuffer buffer;

		try {
			if (stream == null) {
				throw new FileNotFoundException(fileName);
			}
			stream.read(byteArray, 0, byteArray.length);
			buffer = ByteBuffer.wrap(byteArray);
			buffer.order(ByteOrder.LITTLE_ENDIAN);
			buffer.position(0);

			buffer.get(this.header.magic);
			this.header.version = buffer.getInt();
			Log.v(this.getClass().getName(), "_header.strID: " + new String(this.header.magic));
			Log.v(this.getClass().getName(), "_header.version: " + this.header.version);

			// Each lump must start and end within the file; the sum is taken in long so a huge
			// start plus length cannot wrap around and pass. Example: start 1000 and length 500 in
			// a 1200-byte file give 1500 > 1200, so the lump is rejected.
			for (int i = 0; i < BspMap.LUMP_COUNT; i++) {
				this.lumps[i] = new Range(this);
				this.lumps[i].start = buffer.getInt();
				this.lumps[i].length = buffer.getInt();
				if (this.lumps[i].start < 0 || this.lumps[i].length < 0
						|| (long) this.lumps[i].start + this.lumps[i].length > mapSize) {
					throw new IOException("invalid lump " + i);
				}
				Log.v(this.getClass().getName(), "lump read: " + i);
			}
			buffer.clear();
			System.gc();

			byteArray = new byte[this.lumps[BspMap.LUMP_ENTITIES].length];

			this.seekTo(stream, this.lumps[BspMap.LUMP_ENTITIES].start);
			stream.read(byteArray, 0, byteArray.length);

			buffer = ByteBuffer.wrap(byteArray);
			buffer.order(ByteOrder.LITTLE_ENDIAN);
			buffer.position(0);

			int length = this.lumps[BspMap.LUMP_ENTITIES].length;

			StringBuffer text = new StringBuffer();

			// Each byte becomes one char from 0 to 255, so the text is taken byte for byte without
			// any charset decoding.
			for (int i = 0; i < length; i++) {
				byte b = buffer.get();
				text.append((char) b);
			}

			String str = text.toString();
			// An entity is a brace, then one or more "key" "value" lines each preceded directly by
			// a newline, then a newline and a closing brace. The second pattern picks single pairs
			// out of each matched block, and nothing may sit between a closing quote and the next
			// newline.
			String regex = "[\\{]([\\n][\\\"]([^\\\"]*)[\\\"][\\s][\\\"]([^\\\"]*)[\\\"])+[\\n][\\}]";
			String regex2 = "([\\n][\\\"]([^\\\"]*)[\\\"][\\s][\\\"]([^\\\"]*)[\\\"])";
			Pattern entityPattern = Pattern.compile(regex);
			Pattern valuePattern = Pattern.compile(regex2);
			Matcher matcher = entityPattern.matcher(str);

			int index = 0;
			Vector entities = new Vector();
			while (matcher.find()) {
				entities.add(matcher.group());
				index++;
			}
			// With no match the table array is empty, so the spawn search below finds nothing and
			// the spawn stays at zero.
			if (index == 0) {
				System.out.println("No match found.%n");
				this.entities = new NameTable[0];
			} else {
				System.out.println("total entities found:" + entities.size());
				this.entities = new NameTable[entities.size()];
				Iterator it = entities.iterator();
				index = 0;
				while (it.hasNext()) {
					Matcher match = valuePattern.matcher((String) it.next());
					this.entities[index] = new NameTable(this);
					while (match.find()) {
						String e = match.group();
						// Each pair match starts with a newline and a quote, so the key begins at
						// index 2 and ends at the next quote y; the value starts 3 past the
						// separator quote-space-quote and drops the trailing quote. Example:
						// \n"angle" "90" has y 7 and z 7, giving the value substring(10, 12) = 90.
						int y = e.indexOf("\"", 2);
						int z = e.indexOf("\" \"", y);
						this.entities[index].entries.put(e.substring(2, y), e.substring(z + 3, e.length() - 1));
					}
					index++;
				}
			}

			NameTable[] tables = this.entities;
			// Because of the break, the first matching entity wins. Its origin's three
			// whitespace-separated numbers get the same axis swap as vertices, so (100, 200, 50)
			// becomes (100, 50, -200).
			for (NameTable t : tables) {
				String className = "info_player_deathmatch";
				String key = (String) t.entries.get("classname");
				if (className.compareTo(key) == 0) {
					String value = (String) t.entries.get("origin");
					String[] raw = value.split("[\\s]");
					this.spawnPosition.x = Float.parseFloat(raw[0]);
					this.spawnPosition.y = Float.parseFloat(raw[1]);
					this.spawnPosition.z = Float.parseFloat(raw[2]);
					// convert from z-up to y-up
					float y = this.spawnPosition.y;
					this.spawnPosition.y = this.spawnPosition.z;
					this.spawnPosition.z = -y;

					String angle = (String) t.entries.get("angle");
					this.spawnAngle = angle == null ? 0 : Float.parseFloat(angle);
					break;
				}
			}

			buffer.clear();
			System.gc();
			// vertices
			this.numVertices = this.lumps[BspMap.LUMP_VERTICES].length / BspMap.VERTEX_SIZE;
			this.vertices = new BspVertex[this.numVertices];
			byteArray = new byte[this.lumps[BspMap.LUMP_VERTICES].length];

			this.seekTo(stream, this.lumps[BspMap.LUMP_VERTICES].start);
			stream.read(byteArray, 0, byteArray.length);

			buffer = ByteBuffer.wrap(byteArray);
			buffer.order(ByteOrder.LITTLE_ENDIAN);
			buffer.position(0);
			Log.v(this.getClass().getName(), "Total Vertices: " + this.numVertices);

			for (int i = 0; i < this.numVertices; i++) {
				this.vertices[i] = new BspVertex();

				this.vertices[i].position = new Vec3();
				this.vertices[i].position.x = buffer.getFloat();
				this.vertices[i].position.y = buffer.getFloat();
				this.vertices[i].position.z = buffer.getFloat();

				this.vertices[i].texCoord = new Vec2();
				this.vertices[i].texCoord.x = buffer.getFloat();
				this.vertices[i].texCoord.y = buffer.getFloat();

				this.vertices[i].lightmapCoord = new Vec2();
				this.vertices[i].lightmapCoord.x = buffer.getFloat();
				this.vertices[i].lightmapCoord.y = buffer.getFloat();

				this.vertices[i].normal = new Vec3();
				this.vertices[i].normal.x = buffer.getFloat();
				this.vertices[i].normal.y = buffer.getFloat();
				this.vertices[i].normal.z = buffer.getFloat();

				buffer.get(this.vertices[i].color);

				// convert from z-up to y-up
				float s = this.vertices[i].position.y;
				this.vertices[i].position.y = this.vertices[i].position.z;
				this.vertices[i].position.z = -s;
			}

			buffer.clear();
			System.gc();
			// textures
			this.numTextures = this.lumps[BspMap.LUMP_TEXTURES].length / BspMap.TEXTURE_SIZE;
			this.textures = new ShaderRef[this.numTextures];
			byteArray = new byte[this.lumps[BspMap.LUMP_TEXTURES].length];

			this.seekTo(stream, this.lumps[BspMap.LUMP_TEXTURES].start);
			stream.read(byteArray, 0, byteArray.length);

			buffer = ByteBuffer.wrap(byteArray);
			buffer.order(ByteOrder.LITTLE_ENDIAN);
			buffer.position(0);
			Log.v(this.getClass().getName(), "Total Textures: " + this.numTextures);
			for (int i = 0; i < this.numTextures; i++) {
				this.textures[i] = new ShaderRef(this);
				buffer.get(this.textures[i].nameBytes);
				this.textures[i].name = "";
				for (int j = 0; j < 64; j++) {
					if (this.textures[i].nameBytes[j] != 0) {
						this.textures[i].name += (char) this.textures[i].nameBytes[j];
					} else
						break;
				}
				this.textures[i].flags = buffer.getInt();
				this.textures[i].contentFlags = buffer.getInt();
			}

			buffer.clear();
			System.gc();

			// faces
			this.numFaces = this.lumps[BspMap.LUMP_SURFACES].length / BspMap.FACE_SIZE;
			this.faces = new Surface[this.numFaces];
			Log.v(this.getClass().getName(), "Total Faces: " + this.numFaces);
			byteArray = new byte[this.lumps[BspMap.LUMP_SURFACES].length];

			this.seekTo(stream, this.lumps[BspMap.LUMP_SURFACES].start);
			stream.read(byteArray, 0, byteArray.length);

			buffer = ByteBuffer.wrap(byteArray);
			buffer.order(ByteOrder.LITTLE_ENDIAN);
			buffer.position(0);

			for (int i = 0; i < this.numFaces; i++) {
				this.faces[i] = new Surface(this);

				this.faces[i].textureIndex = buffer.getInt();
				this.faces[i].effect = buffer.getInt();
				this.faces[i].type = buffer.getInt();
				this.faces[i].firstVertex = buffer.getInt();
				this.faces[i].vertexCount = buffer.getInt();
				this.faces[i].firstMeshIndex = buffer.getInt();
				this.faces[i].meshIndexCount = buffer.getInt();
				this.faces[i].lightmapIndex = buffer.getInt();
				this.faces[i].fromFrames[0] = buffer.getInt();
				this.faces[i].fromFrames[1] = buffer.getInt();
				this.faces[i].toFrames[0] = buffer.getInt();
				this.faces[i].toFrames[1] = buffer.getInt();

				this.faces[i].position = new Vec3();
				this.faces[i].position.x = buffer.getFloat();
				this.faces[i].position.y = buffer.getFloat();
				this.faces[i].position.z = buffer.getFloat();

				this.faces[i].offsets = new Vec3[2];
				this.faces[i].offsets[0] = new Vec3();
				this.faces[i].offsets[0].x = buffer.getFloat();
				this.faces[i].offsets[0].y = buffer.getFloat();
				this.faces[i].offsets[0].z = buffer.getFloat();

				this.faces[i].offsets[1] = new Vec3();
				this.faces[i].offsets[1].x = buffer.getFloat();
				this.faces[i].offsets[1].y = buffer.getFloat();
				this.faces[i].offsets[1].z = buffer.getFloat();

				this.faces[i].normal = new Vec3();
				this.faces[i].normal.x = buffer.getFloat();
				this.faces[i].normal.y = buffer.getFloat();
				this.faces[i].normal.z = buffer.getFloat();

				this.faces[i].durations[0] = buffer.getInt();
				this.faces[i].durations[1] = buffer.getInt();
			}

			// mesh indices
			this.numMeshIndices = this.lumps[BspMap.LUMP_INDICES].length / BspMap.INTEGER_SIZE;
			this.meshIndices = new int[this.numMeshIndices];
			Log.v(this.getClass().getName(), "Total Mesh Indices: " + this.numMeshIndices);

			// allocate buffer to read indices
			byteArray = new byte[this.lumps[BspMap.LUMP_INDICES].length];

			this.seekTo(stream, this.lumps[BspMap.LUMP_INDICES].start);
			stream.read(byteArray, 0, byteArray.length);

			buffer = ByteBuffer.wrap(byteArray);
			buffer.order(ByteOrder.LITTLE_ENDIAN);
			buffer.position(0);

			for (int i = 0; i < this.numMeshIndices; i++) {
				this.meshIndices[i] = buffer.getInt();
			}

			// mesh
			this.vertexTotal = 0;
			for (int i = 0; i < this.numFaces; i++) {
				if (this.faces[i].type == 3) {
					this.faces[i].triangles = new TriangleBuffer();
					this.faces[i].triangles.build(gl, this.faces[i].firstVertex, this.faces[i].firstMeshIndex,
							this.faces[i].meshIndexCount, this.meshIndices);
				} else if (this.faces[i].type != 2) {
					continue;
				}

				// type 3 faces also get a patch header built from their size fields
				this.faces[i].mesh = new SurfaceHeader();
				this.faces[i].mesh.textureIndex = this.faces[i].textureIndex;
				this.faces[i].mesh.shaderIndex = this.faces[i].lightmapIndex;
				this.faces[i].mesh.gridWidth = this.faces[i].durations[0];
				this.faces[i].mesh.gridHeight = this.faces[i].durations[1];

				// Rejects negative sizes or a grid running past the vertex array, with the sum
				// computed in long. Example: firstVertex 90 with a 3x5 grid needs 105 vertices;
				// with 100 vertices the face is rejected.
				if (this.faces[i].firstVertex < 0 || this.faces[i].mesh.gridWidth < 0
						|| this.faces[i].mesh.gridHeight < 0
						|| (long) this.faces[i].firstVertex + (long) this.faces[i].mesh.gridWidth
								* this.faces[i].mesh.gridHeight > this.numVertices) {
					throw new IOException("invalid patch in face " + i);
				}

				// An odd grid width w splits into (w-1)/2 quadratic patches per row, so a 5x3 grid
				// gives 2 by 1 = 2 patches. A width of 0 gives (0-1)/2 = 0 under Java's truncating
				// division, so such a face gets an empty patch array.
				int patchWidth = (this.faces[i].mesh.gridWidth - 1) / 2;
				int patchHeight = (this.faces[i].mesh.gridHeight - 1) / 2;

				this.faces[i].mesh.patchCount = patchWidth * patchHeight;
				this.faces[i].mesh.patchMeshes = new BezierPatch[this.faces[i].mesh.patchCount];

				for (int j = 0; j < patchHeight; j++) {
					for (int k = 0; k < patchWidth; k++) {
						this.faces[i].mesh.patchMeshes[j * patchWidth + k] = new BezierPatch();
						BezierPatch patch = this.faces[i].mesh.patchMeshes[j * patchWidth + k];
						// 3x3 control points of this sub-patch
						for (int l = 0; l < 3; l++) {
							for (int m = 0; m < 3; m++) {
								patch.controlGrid[l * 3 + m] = new BspVertex();
								patch.controlGrid[l * 3 + m] = this.vertices[this.faces[i].firstVertex + (j * 2)
										* this.faces[i].mesh.gridWidth + k * 2 + l * this.faces[i].mesh.gridWidth
										+ m];
							}
						}

						patch.build(gl);
						this.vertexTotal += patch.getVertexCount();
						this.indexTotal += patch.getTriangleCount();
					}
				}
			}

			buffer.clear();
			System.gc();
			// nodes
			this.numNodes = this.lumps[BspMap.LUMP_NODES].length / BspMap.NODE_SIZE;
			this.nodes = new Node[this.numNodes];
			Log.v(this.getClass().getName(), "Total Nodes: " + this.numNodes);
			byteArray = new byte[this.lumps[BspMap.LUMP_NODES].length];

			this.seekTo(stream, this.lumps[BspMap.LUMP_NODES].start);
			stream.read(byteArray, 0, byteArray.length);

			buffer = ByteBuffer.wrap(byteArray);
			buffer.order(ByteOrder.LITTLE_ENDIAN);
			buffer.position(0);
			for (int i = 0; i < this.numNodes; i++) {
				this.nodes[i] = new Node(this);
				this.nodes[i].plane = buffer.getInt();
				this.nodes[i].front = buffer.getInt();
				this.nodes[i].back = buffer.getInt();

				this.nodes[i].minBounds.x = buffer.getInt();
				this.nodes[i].minBounds.y = buffer.getInt();
				this.nodes[i].minBounds.z = buffer.getInt();

				this.nodes[i].maxBounds.x = buffer.getInt();
				this.nodes[i].maxBounds.y = buffer.getInt();
				this.nodes[i].maxBounds.z = buffer.getInt();

				// convert bounds to y-up and keep min/max ordered on z
				float temp = this.nodes[i].minBounds.y;
				this.nodes[i].minBounds.y = this.nodes[i].minBounds.z;
				this.nodes[i].minBounds.z = -temp;
				temp = this.nodes[i].maxBounds.y;
				this.nodes[i].maxBounds.y = this.nodes[i].maxBounds.z;
				this.nodes[i].maxBounds.z = -temp;
				temp = this.nodes[i].minBounds.z;
				this.nodes[i].minBounds.z = this.nodes[i].maxBounds.z;
				this.nodes[i].maxBounds.z = temp;
			}

			System.gc();
			buffer.clear();
			System.gc();

			// leaves
			this.numLeaves = this.lumps[BspMap.LUMP_LEAVES].length / BspMap.LEAF_SIZE;
			this.leaves = new Leaf[this.numLeaves];
			Log.v(this.getClass().getName(), "Total Leafs: " + this.numLeaves);
			byteArray = new byte[this.lumps[BspMap.LUMP_LEAVES].length];

			this.seekTo(stream, this.lumps[BspMap.LUMP_LEAVES].start);
			stream.read(byteArray, 0, byteArray.length);

			buffer = ByteBuffer.wrap(byteArray);
			buffer.order(ByteOrder.LITTLE_ENDIAN);
			buffer.position(0);
			for (int i = 0; i < this.numLeaves; i++) {
				this.leaves[i] = new Leaf(this);
				this.leaves[i].cluster = buffer.getInt();
				this.leaves[i].area = buffer.getInt();

				this.leaves[i].minBounds.x = buffer.getInt();
				this.leaves[i].minBounds.y = buffer.getInt();
				this.leaves[i].minBounds.z = buffer.getInt();

				this.leaves[i].maxBounds.x = buffer.getInt();
				this.leaves[i].maxBounds.y = buffer.getInt();
				this.leaves[i].maxBounds.z = buffer.getInt();

				this.leaves[i].firstFace = buffer.getInt();
				this.leaves[i].faceCount = buffer.getInt();

				this.leaves[i].firstBrush = buffer.getInt();
				this.leaves[i].brushCount = buffer.getInt();

				// convert bounds to y-up and keep min/max ordered on z
				float temp = this.leaves[i].minBounds.y;
				this.leaves[i].minBounds.y = this.leaves[i].minBounds.z;
				this.leaves[i].minBounds.z = -temp;
				temp = this.leaves[i].maxBounds.y;
				this.leaves[i].maxBounds.y = this.leaves[i].maxBounds.z;
				this.leaves[i].maxBounds.z = -temp;
				temp = this.leaves[i].minBounds.z;
				this.leaves[i].minBounds.z = this.leaves[i].maxBounds.z;
				this.leaves[i].maxBounds.z = temp;
			}

			System.gc();
			buffer.clear();
			System.gc();

			// leave faces
			this.numLeafFaces = this.lumps[BspMap.LUMP_LEAVE_FACES].length / BspMap.INTEGER_SIZE;
			this.leafFaces = new int[this.numLeafFaces];
			Log.v(this.getClass().getName(), "Total Leaf Faces: " + this.numLeafFaces);

			// allocate buffer to read indices
			byteArray = new byte[this.lumps[BspMap.LUMP_LEAVE_FACES].length];

			this.seekTo(stream, this.lumps[BspMap.LUMP_LEAVE_FACES].start);
			stream.read(byteArray, 0, byteArray.length);

			buffer = ByteBuffer.wrap(byteArray);
			buffer.order(ByteOrder.LITTLE_ENDIAN);
			buffer.position(0);

			for (int i = 0; i < this.numLeafFaces; i++) {
				this.leafFaces[i] = buffer.getInt();
			}

			buffer.clear();
			System.gc();

			// planes
			this.numPlanes = this.lumps[BspMap.LUMP_PLANES].length / BspMap.PLANE_SIZE;
			this.planes = new Vec4[this.numPlanes];
			Log.v(this.getClass().getName(), "Total Planes: " + this.numPlanes);
			byteArray = new byte[this.lumps[BspMap.LUMP_PLANES].length];

			this.seekTo(stream, this.lumps[BspMap.LUMP_PLANES].start);
			stream.read(byteArray, 0, byteArray.length);

			buffer = ByteBuffer.wrap(byteArray);
			buffer.order(ByteOrder.LITTLE_ENDIAN);
			buffer.position(0);
			for (int i = 0; i < this.numPlanes; i++) {
				this.planes[i] = new Vec4(buffer.getFloat(), buffer.getFloat(), buffer.getFloat(), buffer.getFloat());

				float temp = this.planes[i].xyz.y;
				this.planes[i].xyz.y = this.planes[i].xyz.z;
				this.planes[i].xyz.z = -temp;
			}

			buffer.clear();
			System.gc();

			// visibility
			byteArray = new byte[this.lumps[BspMap.LUMP_VISIBILITY].length];
			this.seekTo(stream, this.lumps[BspMap.LUMP_VISIBILITY].start);
			stream.read(byteArray, 0, byteArray.length);
			buffer = ByteBuffer.wrap(byteArray);
			buffer.order(ByteOrder.LITTLE_ENDIAN);
			buffer.position(0);
			// An empty lump leaves data null, which isClusterVisible treats as all visible.
			if (this.lumps[BspMap.LUMP_VISIBILITY].length > 0) {
				this.visibility.clusterCount = buffer.getInt();
				this.visibility.bytesPerCluster = buffer.getInt();

				if (this.visibility.clusterCount < 0 || this.visibility.bytesPerCluster < 0
						|| (long) this.visibility.clusterCount * this.visibility.bytesPerCluster > buffer.remaining()) {
					this.visibility.clusterCount = 0;
					this.visibility.bytesPerCluster = 0;
					throw new IOException("invalid visibility data");
				}

				int size = this.visibility.clusterCount * this.visibility.bytesPerCluster;
				this.visibility.data = new byte[size];

				for (int i = 0; i < size; i++) {
					this.visibility.data[i] = buffer.get();
				}
			}
			buffer.clear();
			System.gc();
			// brushes
			this.numBrushes = this.lumps[BspMap.LUMP_BRUSHES].length / BspMap.BRUSH_SIZE;
			this.brushes = new Brush[this.numBrushes];
			Log.v(this.getClass().getName(), "Total Brushes: " + this.numBrushes);
			byteArray = new byte[this.lumps[BspMap.LUMP_BRUSHES].length];

			this.seekTo(stream, this.lumps[BspMap.LUMP_BRUSHES].start);
			stream.read(byteArray, 0, byteArray.length);

			buffer = ByteBuffer.wrap(byteArray);
			buffer.order(ByteOrder.LITTLE_ENDIAN);
			buffer.position(0);
			for (int i = 0; i < this.numBrushes; i++) {
				this.brushes[i] = new Brush(this);
				this.brushes[i].firstSide = buffer.getInt();
				this.brushes[i].sideCount = buffer.getInt();
				this.brushes[i].texture = buffer.getInt();
			}

			buffer.clear();
			System.gc();
			// brush sides
			this.numBrushSides = this.lumps[BspMap.LUMP_BRUSH_SIDES].length / BspMap.BRUSH_SIDE_SIZE;
			this.brushSides = new BrushSide[this.numBrushSides];
			Log.v(this.getClass().getName(), "Total Brush Sides: " + this.numBrushSides);
			byteArray = new byte[this.lumps[BspMap.LUMP_BRUSH_SIDES].length];

			this.seekTo(stream, this.lumps[BspMap.LUMP_BRUSH_SIDES].start);
			stream.read(byteArray, 0, byteArray.length);

			buffer = ByteBuffer.wrap(byteArray);
			buffer.order(ByteOrder.LITTLE_ENDIAN);
			buffer.position(0);
			for (int i = 0; i < this.numBrushSides; i++) {
				this.brushSides[i] = new BrushSide(this);
				this.brushSides[i].plane = buffer.getInt();
				this.brushSides[i].texture = buffer.getInt();
			}

			buffer.clear();
			System.gc();
			// leaf brushes
			this.numLeafBrushes = this.lumps[BspMap.LUMP_LEAVE_BRUSHES].length / BspMap.INTEGER_SIZE;
			this.leafBrushes = new int[this.numLeafBrushes];
			Log.v(this.getClass().getName(), "Total Leaf-Brushes: " + this.numLeafBrushes);
			byteArray = new byte[this.lumps[BspMap.LUMP_LEAVE_BRUSHES].length];

			this.seekTo(stream, this.lumps[BspMap.LUMP_LEAVE_BRUSHES].start);
			stream.read(byteArray, 0, byteArray.length);

			buffer = ByteBuffer.wrap(byteArray);
			buffer.order(ByteOrder.LITTLE_ENDIAN);
			buffer.position(0);
			for (int i = 0; i < this.numLeafBrushes; i++) {
				this.leafBrushes[i] = buffer.getInt();
			}
			buffer.clear();
			System.gc();

			// done reading
			this.buildRenderArrays();

			this.lumps = null;

			for (int i = 0; i < this.numVertices; i++) {
				this.vertices[i].position = null;
				this.vertices[i].texCoord = null;
				this.vertices[i].lightmapCoord = null;
				this.vertices[i].normal = null;
				this.vertices[i] = null;
			}

			this.vertices = null;
			stream.close();
			System.gc();
			Log.v(this.getClass().getName(), "done reading map file");
			this.loadState = 0;
		} catch (IOException e) {
			// The stream is closed on failure too; a close error is ignored so the original error
			// is the one rethrown.
			e.printStackTrace();
			try {
				if (stream != null)
					stream.close();
			} catch (IOException closeError) {
			}
			throw new RuntimeException(e);
		}
	}

	/**
	 * Loads one texture per call, the entry at texturesLoaded, so the caller repeats until
	 * allTexturesLoaded is true. The asset name is the part after the last '/', and a name without
	 * a slash gives an empty asset name.
	 */
	public final void loadTexture(GL10 gl) {
		if (this.contextRef.get() != null) {
			AssetManager am = ((Context) this.contextRef.get()).getAssets();
			int offset = this.texturesLoaded;
			String fullName = this.textures[offset].name;
			String strName = "";
			int temp = 0;
			if ((temp = fullName.lastIndexOf('/')) != -1) {
				strName = fullName.substring(temp + 1, fullName.length());
			}

			this.textureHandle = new int[1];
			// glGenTextures is called again until it yields a non-negative handle.
			do {
				gl.glGenTextures(1, this.textureHandle, 0);
			} while (this.textureHandle[0] < 0);

			// Sky textures all share the single asset nightsky, with wrap 1 and the final flag
			// false; the three named textures use wrap 3; everything else uses textureWrap. All
			// three branches pass textureFilter.
			if (fullName.contains("metalbridge06") || fullName.contains("sidetower")
					|| fullName.contains("metalcicle")) {
				temp = CompressedTextureLoader.loadCompressed(gl, am, this.textureHandle[0], "textures/", strName,
						3, this.textureFilter, true);
			} else if (fullName.contains("skies/")) {
				temp = CompressedTextureLoader.loadCompressed(gl, am, this.textureHandle[0], "textures/", "nightsky",
						1, this.textureFilter, false);
			} else
				temp = CompressedTextureLoader.loadCompressed(gl, am, this.textureHandle[0], "textures/", strName,
						this.textureWrap, this.textureFilter, true);

			// A negative result means failure, recorded under the full name so getTextureId
			// returns -2 for caulk and -1 otherwise. Entries sharing a name share one map key, and
			// the last load overwrites it.
			if (temp < 0) {
				if (this.textures[offset].name.compareTo("textures/common/caulk") == 0)
					this.textureIndex.put(fullName, -2);
				else
					this.textureIndex.put(fullName, -1);
				GameEngine.debugLog("Unable to load:" + fullName);
			} else {
				this.textureIndex.put(fullName, this.textureHandle[0]);
				System.out.println("Success loading Compressed " + fullName + " :" + this.textureHandle[0]);
			}

			// The counter advances whether or not the load succeeded, so allTexturesLoaded can
			// become true with failures recorded.
			this.texturesLoaded++;
		}
	}

	/**
	 * Each row is bytesPerCluster bytes for one current cluster, and the test cluster is bit
	 * test%8 of byte test/8 in that row. Example: with 4 bytes per row, current 2 and test 13 give
	 * i = 8 + 1 = 9 and mask 1<<5 = 32. A negative current cluster or missing data answers true.
	 */
	public final boolean isClusterVisible(int current_cluster, int test_cluster) {
		if ((this.visibility.data != null) && (current_cluster >= 0)) {
			// which byte
			int i = (current_cluster * this.visibility.bytesPerCluster) + (test_cluster / 8);
			byte mask = (byte) (1 << (test_cluster & 7));
			// & with mask
			return ((this.visibility.data[i] & mask) != 0);
		}
		// else true
		return true;
	}

	/**
	 * Looks the handle up by texture name; -1 covers both a texture not yet loaded and a failed
	 * non-caulk load, and -2 marks a failed caulk texture.
	 */
	public final int getTextureId(int textureIndex) {
		Integer id = (Integer) this.textureIndex.get(this.textures[textureIndex].name);

		return (id == null) ? -1 : id.intValue();
	}

	/**
	 * The getters below return the internal arrays themselves, so changes made by callers show up
	 * in the map.
	 */
	public final float[] getVertexPositions() {
		return vertexPositions;
	}

	public final int getLeafCluster(int i) {
		return leaves[i].cluster;

	}

	public final float[] getTexCoords() {
		return texCoords;
	}

	public final int getVertexCount() {
		return numVertices;
	}

	public final Brush getBrush(int i) {
		return brushes[i];
	}

	public final int getFaceCount() {
		return numFaces;
	}

	public final BrushSide getBrushSide(int i) {
		return brushSides[i];
	}

	public final Surface[] getFaces() {
		return faces;
	}

	public final int getLeafBrush(int i) {
		return leafBrushes[i];
	}

	public final Node getNode(int i) {
		return nodes[i];

	}

	public final boolean allTexturesLoaded() {
		return this.texturesLoaded == this.numTextures;
	}

	public final Vec4 getPlane(int i) {
		return planes[i];
	}

	public final Node[] getNodes() {
		return nodes;
	}

	public final Leaf getLeaf(int i) {
		return leaves[i];
	}

	public final Vec4[] getPlanes() {
		return planes;
	}

	public final Leaf[] getLeaves() {
		return leaves;
	}

	public final int[] getLeafFaces() {
		return leafFaces;
	}

}
