/*
 * Draws nothing itself: it fixes a segment from a start point to start plus 1000 times the
 * direction, then turns it into OpenGL buffer objects. The constructor stores the context and GL
 * handle, builds a CollisionMover over the viewer's map, and computes the reciprocal direction and
 * far point. uploadBuffers must run after construction and on a context that is a GL11, since it
 * reads farPoint and casts gl. It packs the two endpoints and the index pair 0,1 into direct
 * buffers and uploads each to its own buffer object.
 */
package render6d.quake3.buffer;

import android.content.Context;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import render6d.engine.math.Vec3;
import surreal.quake3.collision.CollisionMover;
import surreal.quake3.collision.Tracer;
import surreal.quake3.engine.BspRenderer;

// A line segment from a start point along a scaled direction, kept in OpenGL vertex and index buffers.
public final class RayLine {
    protected GL10 gl;
    float[] vertices;
    short[] indices;
    FloatBuffer vertexBuffer;
    ShortBuffer indexBuffer;
    int vertexBufferId;
    int indexBufferId;
    protected Context context;
    Vec3 start = new Vec3();
    Vec3 direction = new Vec3();
    Vec3 inverseDirection = new Vec3();
    Vec3 farPoint = new Vec3();
    boolean ready = false;
    protected Object lock = new Object();
    Tracer tracer = null;
    public RayLine(Context pContext, GL10 pGl, BspRenderer viewer, Vec3 pStart, Vec3 pDirection) {
        context = pContext;
        gl = pGl;
        tracer = new CollisionMover(viewer.getMap());
        start.copy(pStart);
        direction.copy(pDirection);
        // The reciprocal is taken component by component, e.g. direction (2,4,0.5) gives
        // (0.5,0.25,2); a zero component gives an infinite float.
        inverseDirection.set(1.f/pDirection.x,1.f/pDirection.y,1.f/pDirection.z);
        // The far point is start plus direction times 1000, e.g. start (1,0,0), direction (0,0,2) give
        // (1,0,2000).
        Vec3.add(start,direction.scaled(1000.f),farPoint);
    }
    public final void uploadBuffers() {
        // Six floats: the start point, then the far point.
        vertices = new float[]{start.x,start.y,start.z,farPoint.x,farPoint.y,farPoint.z};
        // 4 bytes per float gives 24 bytes; native byte order is needed because GL reads the raw
        // bytes.
        final ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        vertexBuffer = vbb.asFloatBuffer();
        vertexBuffer.put(vertices);
        // Rewinds the buffer after put so glBufferData reads from the first float.
        vertexBuffer.position(0);
        indices = new short[]{ 0, 1};
        final ByteBuffer ibb = ByteBuffer.allocateDirect(indices.length * 2);
        ibb.order(ByteOrder.nativeOrder());
        indexBuffer = ibb.asShortBuffer();
        indexBuffer.put(indices);
        indexBuffer.position(0);
        // The cast throws ClassCastException if the context lacks the GL11 interface.
        final GL11 gl11 = (GL11) gl;
        final int[] buffer = new int[1];
        // One int array serves both glGenBuffers calls, so each id is read out before the next
        // call overwrites it.
        gl11.glGenBuffers(1, buffer, 0);
        vertexBufferId = buffer[0];
        gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, vertexBufferId);
        gl11.glBufferData(GL11.GL_ARRAY_BUFFER, vertices.length * 4, vertexBuffer, GL11.GL_DYNAMIC_DRAW);
        gl11.glGenBuffers(1, buffer, 0);
        indexBufferId = buffer[0];
        gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, indexBufferId);
        gl11.glBufferData(GL11.GL_ELEMENT_ARRAY_BUFFER, indices.length * 2, indexBuffer, gl11.GL_STATIC_DRAW);    }
}
