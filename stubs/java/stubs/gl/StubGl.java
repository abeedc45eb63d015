// Stands in for the device's OpenGL ES 1.x implementation that GLSurfaceView hands its renderer.
package stubs.gl;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Draws nothing. Hands out fresh texture and buffer ids, reports ETC1 support, and records the
 * draw calls: drawCount counts every glDrawArrays and glDrawElements, and frameTextures lists the
 * GL_TEXTURE_2D id bound at each draw of the current (or last) frame.
 */
public class StubGl implements GL10, GL11 {
	/**
	 * glGetString hands back this one extension for GL_EXTENSIONS whatever the device, so a check
	 * for ETC1 support always passes.
	 */
	public static final String EXTENSIONS = "GL_OES_compressed_ETC1_RGB8_texture";

	/** Ids handed out so far; ids start at 1. */
	public int textureCount;
	public int bufferCount;
	public int drawCount;
	public int boundTexture;
	public List<Integer> frameTextures = new ArrayList<Integer>();

	/** Called by StubGLSurfaceView before each onDrawFrame. */
	public void newFrame() {
		frameTextures = new ArrayList<Integer>();
	}

	private void drawn() {
		drawCount++;
		frameTextures.add(boundTexture);
	}

	public void glActiveTexture(int texture) {
	}

	public void glAlphaFunc(int func, float ref) {
	}

	public void glAlphaFuncx(int func, int ref) {
	}

	/**
	 * Only one GL_TEXTURE_2D id is kept and glActiveTexture is ignored, unlike real GL, which
	 * keeps a binding per texture unit; each draw records that single id.
	 */
	public void glBindTexture(int target, int texture) {
		if (target == GL10.GL_TEXTURE_2D)
			boundTexture = texture;
	}

	public void glBlendFunc(int sfactor, int dfactor) {
	}

	public void glClear(int mask) {
	}

	public void glClearColor(float red, float green, float blue, float alpha) {
	}

	public void glClearColorx(int red, int green, int blue, int alpha) {
	}

	public void glClearDepthf(float depth) {
	}

	public void glClearDepthx(int depth) {
	}

	public void glClearStencil(int s) {
	}

	public void glClientActiveTexture(int texture) {
	}

	public void glColor4f(float red, float green, float blue, float alpha) {
	}

	public void glColor4x(int red, int green, int blue, int alpha) {
	}

	public void glColorMask(boolean red, boolean green, boolean blue, boolean alpha) {
	}

	public void glColorPointer(int size, int type, int stride, Buffer pointer) {
	}

	public void glCompressedTexImage2D(int target, int level, int internalformat, int width, int height, int border, int imageSize, Buffer data) {
	}

	public void glCompressedTexSubImage2D(int target, int level, int xoffset, int yoffset, int width, int height, int format, int imageSize, Buffer data) {
	}

	public void glCopyTexImage2D(int target, int level, int internalformat, int x, int y, int width, int height, int border) {
	}

	public void glCopyTexSubImage2D(int target, int level, int xoffset, int yoffset, int x, int y, int width, int height) {
	}

	public void glCullFace(int mode) {
	}

	/**
	 * Nothing is freed, and the id counter only grows, so a deleted id is never handed out again,
	 * whereas real GL may reuse it.
	 */
	public void glDeleteTextures(int n, int[] textures, int offset) {
	}

	public void glDeleteTextures(int n, IntBuffer textures) {
	}

	public void glDepthFunc(int func) {
	}

	public void glDepthMask(boolean flag) {
	}

	public void glDepthRangef(float zNear, float zFar) {
	}

	public void glDepthRangex(int zNear, int zFar) {
	}

	public void glDisable(int cap) {
	}

	public void glDisableClientState(int array) {
	}

	public void glDrawArrays(int mode, int first, int count) {
		drawn();
	}

	public void glDrawElements(int mode, int count, int type, Buffer indices) {
		drawn();
	}

	public void glEnable(int cap) {
	}

	public void glEnableClientState(int array) {
	}

	public void glFinish() {
	}

	public void glFlush() {
	}

	public void glFogf(int pname, float param) {
	}

	public void glFogfv(int pname, float[] params, int offset) {
	}

	public void glFogfv(int pname, FloatBuffer params) {
	}

	public void glFogx(int pname, int param) {
	}

	public void glFogxv(int pname, int[] params, int offset) {
	}

	public void glFogxv(int pname, IntBuffer params) {
	}

	public void glFrontFace(int mode) {
	}

	public void glFrustumf(float left, float right, float bottom, float top, float zNear, float zFar) {
	}

	public void glFrustumx(int left, int right, int bottom, int top, int zNear, int zFar) {
	}

	public void glGenTextures(int n, int[] textures, int offset) {
		for (int i = 0; i < n; i++)
			textures[offset + i] = ++textureCount;
	}

	public void glGenTextures(int n, IntBuffer textures) {
		for (int i = 0; i < n; i++)
			textures.put(textures.position() + i, ++textureCount);
	}

	/**
	 * Always 0, GL_NO_ERROR, unlike real GL, which reports errors such as an invalid enum.
	 */
	public int glGetError() {
		return 0;
	}

	/**
	 * Leaves params as they were, unlike real GL, which fills them with the queried state; the
	 * other glGet calls here do the same.
	 */
	public void glGetIntegerv(int pname, int[] params, int offset) {
	}

	public void glGetIntegerv(int pname, IntBuffer params) {
	}

	/**
	 * Any other name gives an empty string, where real GL gives vendor, renderer and version text.
	 */
	public String glGetString(int name) {
		return name == GL10.GL_EXTENSIONS ? EXTENSIONS : "";
	}

	public void glHint(int target, int mode) {
	}

	public void glLightModelf(int pname, float param) {
	}

	public void glLightModelfv(int pname, float[] params, int offset) {
	}

	public void glLightModelfv(int pname, FloatBuffer params) {
	}

	public void glLightModelx(int pname, int param) {
	}

	public void glLightModelxv(int pname, int[] params, int offset) {
	}

	public void glLightModelxv(int pname, IntBuffer params) {
	}

	public void glLightf(int light, int pname, float param) {
	}

	public void glLightfv(int light, int pname, float[] params, int offset) {
	}

	public void glLightfv(int light, int pname, FloatBuffer params) {
	}

	public void glLightx(int light, int pname, int param) {
	}

	public void glLightxv(int light, int pname, int[] params, int offset) {
	}

	public void glLightxv(int light, int pname, IntBuffer params) {
	}

	public void glLineWidth(float width) {
	}

	public void glLineWidthx(int width) {
	}

	/**
	 * Matrix calls keep no matrix or stack here, so no transform can be read back from this
	 * object.
	 */
	public void glLoadIdentity() {
	}

	public void glLoadMatrixf(float[] m, int offset) {
	}

	public void glLoadMatrixf(FloatBuffer m) {
	}

	public void glLoadMatrixx(int[] m, int offset) {
	}

	public void glLoadMatrixx(IntBuffer m) {
	}

	public void glLogicOp(int opcode) {
	}

	public void glMaterialf(int face, int pname, float param) {
	}

	public void glMaterialfv(int face, int pname, float[] params, int offset) {
	}

	public void glMaterialfv(int face, int pname, FloatBuffer params) {
	}

	public void glMaterialx(int face, int pname, int param) {
	}

	public void glMaterialxv(int face, int pname, int[] params, int offset) {
	}

	public void glMaterialxv(int face, int pname, IntBuffer params) {
	}

	public void glMatrixMode(int mode) {
	}

	public void glMultMatrixf(float[] m, int offset) {
	}

	public void glMultMatrixf(FloatBuffer m) {
	}

	public void glMultMatrixx(int[] m, int offset) {
	}

	public void glMultMatrixx(IntBuffer m) {
	}

	public void glMultiTexCoord4f(int target, float s, float t, float r, float q) {
	}

	public void glMultiTexCoord4x(int target, int s, int t, int r, int q) {
	}

	public void glNormal3f(float nx, float ny, float nz) {
	}

	public void glNormal3x(int nx, int ny, int nz) {
	}

	public void glNormalPointer(int type, int stride, Buffer pointer) {
	}

	public void glOrthof(float left, float right, float bottom, float top, float zNear, float zFar) {
	}

	public void glOrthox(int left, int right, int bottom, int top, int zNear, int zFar) {
	}

	public void glPixelStorei(int pname, int param) {
	}

	public void glPointSize(float size) {
	}

	public void glPointSizex(int size) {
	}

	public void glPolygonOffset(float factor, float units) {
	}

	public void glPolygonOffsetx(int factor, int units) {
	}

	public void glPopMatrix() {
	}

	public void glPushMatrix() {
	}

	public void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) {
	}

	public void glRotatef(float angle, float x, float y, float z) {
	}

	public void glRotatex(int angle, int x, int y, int z) {
	}

	public void glSampleCoverage(float value, boolean invert) {
	}

	public void glSampleCoveragex(int value, boolean invert) {
	}

	public void glScalef(float x, float y, float z) {
	}

	public void glScalex(int x, int y, int z) {
	}

	public void glScissor(int x, int y, int width, int height) {
	}

	public void glShadeModel(int mode) {
	}

	public void glStencilFunc(int func, int ref, int mask) {
	}

	public void glStencilMask(int mask) {
	}

	public void glStencilOp(int fail, int zfail, int zpass) {
	}

	public void glTexCoordPointer(int size, int type, int stride, Buffer pointer) {
	}

	public void glTexEnvf(int target, int pname, float param) {
	}

	public void glTexEnvfv(int target, int pname, float[] params, int offset) {
	}

	public void glTexEnvfv(int target, int pname, FloatBuffer params) {
	}

	public void glTexEnvx(int target, int pname, int param) {
	}

	public void glTexEnvxv(int target, int pname, int[] params, int offset) {
	}

	public void glTexEnvxv(int target, int pname, IntBuffer params) {
	}

	public void glTexImage2D(int target, int level, int internalformat, int width, int height, int border, int format, int type, Buffer pixels) {
	}

	public void glTexParameterf(int target, int pname, float param) {
	}

	public void glTexParameterx(int target, int pname, int param) {
	}

	public void glTexSubImage2D(int target, int level, int xoffset, int yoffset, int width, int height, int format, int type, Buffer pixels) {
	}

	public void glTranslatef(float x, float y, float z) {
	}

	public void glTranslatex(int x, int y, int z) {
	}

	public void glVertexPointer(int size, int type, int stride, Buffer pointer) {
	}

	public void glViewport(int x, int y, int width, int height) {
	}

	public void glGetPointerv(int pname, Buffer[] params) {
	}

	public void glBindBuffer(int target, int buffer) {
	}

	public void glBufferData(int target, int size, Buffer data, int usage) {
	}

	public void glBufferSubData(int target, int offset, int size, Buffer data) {
	}

	public void glClipPlanef(int plane, float[] equation, int offset) {
	}

	public void glClipPlanef(int plane, FloatBuffer equation) {
	}

	public void glClipPlanex(int plane, int[] equation, int offset) {
	}

	public void glClipPlanex(int plane, IntBuffer equation) {
	}

	public void glColor4ub(byte red, byte green, byte blue, byte alpha) {
	}

	public void glColorPointer(int size, int type, int stride, int offset) {
	}

	public void glDeleteBuffers(int n, int[] buffers, int offset) {
	}

	public void glDeleteBuffers(int n, IntBuffer buffers) {
	}

	public void glDrawElements(int mode, int count, int type, int offset) {
		drawn();
	}

	public void glGenBuffers(int n, int[] buffers, int offset) {
		for (int i = 0; i < n; i++)
			buffers[offset + i] = ++bufferCount;
	}

	public void glGenBuffers(int n, IntBuffer buffers) {
		for (int i = 0; i < n; i++)
			buffers.put(buffers.position() + i, ++bufferCount);
	}

	public void glGetBooleanv(int pname, boolean[] params, int offset) {
	}

	public void glGetBooleanv(int pname, IntBuffer params) {
	}

	public void glGetBufferParameteriv(int target, int pname, int[] params, int offset) {
	}

	public void glGetBufferParameteriv(int target, int pname, IntBuffer params) {
	}

	public void glGetClipPlanef(int pname, float[] eqn, int offset) {
	}

	public void glGetClipPlanef(int pname, FloatBuffer eqn) {
	}

	public void glGetClipPlanex(int pname, int[] eqn, int offset) {
	}

	public void glGetClipPlanex(int pname, IntBuffer eqn) {
	}

	public void glGetFixedv(int pname, int[] params, int offset) {
	}

	public void glGetFixedv(int pname, IntBuffer params) {
	}

	public void glGetFloatv(int pname, float[] params, int offset) {
	}

	public void glGetFloatv(int pname, FloatBuffer params) {
	}

	public void glGetLightfv(int light, int pname, float[] params, int offset) {
	}

	public void glGetLightfv(int light, int pname, FloatBuffer params) {
	}

	public void glGetLightxv(int light, int pname, int[] params, int offset) {
	}

	public void glGetLightxv(int light, int pname, IntBuffer params) {
	}

	public void glGetMaterialfv(int face, int pname, float[] params, int offset) {
	}

	public void glGetMaterialfv(int face, int pname, FloatBuffer params) {
	}

	public void glGetMaterialxv(int face, int pname, int[] params, int offset) {
	}

	public void glGetMaterialxv(int face, int pname, IntBuffer params) {
	}

	public void glGetTexEnviv(int env, int pname, int[] params, int offset) {
	}

	public void glGetTexEnviv(int env, int pname, IntBuffer params) {
	}

	public void glGetTexEnvxv(int env, int pname, int[] params, int offset) {
	}

	public void glGetTexEnvxv(int env, int pname, IntBuffer params) {
	}

	public void glGetTexParameterfv(int target, int pname, float[] params, int offset) {
	}

	public void glGetTexParameterfv(int target, int pname, FloatBuffer params) {
	}

	public void glGetTexParameteriv(int target, int pname, int[] params, int offset) {
	}

	public void glGetTexParameteriv(int target, int pname, IntBuffer params) {
	}

	public void glGetTexParameterxv(int target, int pname, int[] params, int offset) {
	}

	public void glGetTexParameterxv(int target, int pname, IntBuffer params) {
	}

	/**
	 * False even for ids this stub handed out, unlike real GL for a buffer that has been bound.
	 */
	public boolean glIsBuffer(int buffer) {
		return false;
	}

	/**
	 * False even after glEnable, unlike real GL, which reports the capability's state.
	 */
	public boolean glIsEnabled(int cap) {
		return false;
	}

	/**
	 * False even for a generated and bound id, unlike real GL.
	 */
	public boolean glIsTexture(int texture) {
		return false;
	}

	public void glNormalPointer(int type, int stride, int offset) {
	}

	public void glPointParameterf(int pname, float param) {
	}

	public void glPointParameterfv(int pname, float[] params, int offset) {
	}

	public void glPointParameterfv(int pname, FloatBuffer params) {
	}

	public void glPointParameterx(int pname, int param) {
	}

	public void glPointParameterxv(int pname, int[] params, int offset) {
	}

	public void glPointParameterxv(int pname, IntBuffer params) {
	}

	public void glPointSizePointerOES(int type, int stride, Buffer pointer) {
	}

	public void glTexCoordPointer(int size, int type, int stride, int offset) {
	}

	public void glTexEnvi(int target, int pname, int param) {
	}

	public void glTexEnviv(int target, int pname, int[] params, int offset) {
	}

	public void glTexEnviv(int target, int pname, IntBuffer params) {
	}

	public void glTexParameterfv(int target, int pname, float[] params, int offset) {
	}

	public void glTexParameterfv(int target, int pname, FloatBuffer params) {
	}

	public void glTexParameteri(int target, int pname, int param) {
	}

	public void glTexParameteriv(int target, int pname, int[] params, int offset) {
	}

	public void glTexParameteriv(int target, int pname, IntBuffer params) {
	}

	public void glTexParameterxv(int target, int pname, int[] params, int offset) {
	}

	public void glTexParameterxv(int target, int pname, IntBuffer params) {
	}

	public void glVertexPointer(int size, int type, int stride, int offset) {
	}
}
