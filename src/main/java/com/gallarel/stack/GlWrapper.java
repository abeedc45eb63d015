/*
 * Wraps an OpenGL ES 1.x context so that every call reaches the real driver, while matrix-changing
 * calls are also copied into one of three MatrixStack objects. Each matrix method makes the GL
 * call first and then applies the same operation to whichever stack current points to.
 * glMatrixMode is the only method that changes current. getMatrix reads from that same stack, so a
 * caller gets back the matrix of the mode last selected through this wrapper. The copies match the
 * driver only while all matrix calls go through the wrapper and not straight to the underlying GL.
 */
package com.gallarel.stack;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Hands every call on to the wrapped GL and keeps its own copy of the modelview, projection and
 * texture matrices, so that the current one can be read back with getMatrix.
 */
public class GlWrapper implements GL10, GL11 {
  /**
   * Both fields hold the same object seen through two interfaces. GL10 methods are forwarded
   * through gl10 and the GL11 additions through gl11, so no method needs its own cast.
   */
  private final GL10 gl10;
  private final GL11 gl11;
  /**
   * There is one copy per matrix mode. They change only through the mirrored matrix calls in this
   * class, never through GL queries, and nothing here resets them.
   */
  private final MatrixStack modelViewStack = new MatrixStack();
  private final MatrixStack projectionStack = new MatrixStack();
  private final MatrixStack textureStack = new MatrixStack();
  /**
   * Starts on the modelview copy because GL_MODELVIEW is the initial matrix mode in OpenGL ES 1.x.
   * A wrapper made on a fresh context therefore agrees with GL before any glMatrixMode call.
   */
  private MatrixStack current = modelViewStack;

  public GlWrapper(GL gl) {
    // Both casts run at construction. A GL object that does not implement GL11 fails here with a
    // ClassCastException, not at the first GL11 call.
    gl10 = (GL10) gl;
    gl11 = (GL11) gl;
  }

  /** Copies the matrix of the current matrix mode into matrix (16 floats). */
  public void getMatrix(float[] matrix) {
    current.getMatrix(matrix);
  }

  /**
   * Changes the texture unit in GL only. There is a single textureStack, so texture-matrix calls
   * made under different units are all applied to that one copy.
   */
  public void glActiveTexture(int texture) {
    gl10.glActiveTexture(texture);
  }

  public void glAlphaFunc(int func, float ref) {
    gl10.glAlphaFunc(func, ref);
  }

  public void glAlphaFuncx(int func, int ref) {
    gl10.glAlphaFuncx(func, ref);
  }

  public void glBindTexture(int target, int texture) {
    gl10.glBindTexture(target, texture);
  }

  public void glBlendFunc(int sfactor, int dfactor) {
    gl10.glBlendFunc(sfactor, dfactor);
  }

  public void glClear(int mask) {
    gl10.glClear(mask);
  }

  public void glClearColor(float red, float green, float blue, float alpha) {
    gl10.glClearColor(red, green, blue, alpha);
  }

  public void glClearColorx(int red, int green, int blue, int alpha) {
    gl10.glClearColorx(red, green, blue, alpha);
  }

  public void glClearDepthf(float depth) {
    gl10.glClearDepthf(depth);
  }

  public void glClearDepthx(int depth) {
    gl10.glClearDepthx(depth);
  }

  public void glClearStencil(int s) {
    gl10.glClearStencil(s);
  }

  public void glClientActiveTexture(int texture) {
    gl10.glClientActiveTexture(texture);
  }

  public void glColor4f(float red, float green, float blue, float alpha) {
    gl10.glColor4f(red, green, blue, alpha);
  }

  public void glColor4x(int red, int green, int blue, int alpha) {
    gl10.glColor4x(red, green, blue, alpha);
  }

  public void glColorMask(boolean red, boolean green, boolean blue, boolean alpha) {
    gl10.glColorMask(red, green, blue, alpha);
  }

  public void glColorPointer(int size, int type, int stride, Buffer pointer) {
    gl10.glColorPointer(size, type, stride, pointer);
  }

  public void glCompressedTexImage2D(int target, int level, int internalformat, int width, int height, int border, int imageSize, Buffer data) {
    gl10.glCompressedTexImage2D(target, level, internalformat, width, height, border, imageSize, data);
  }

  public void glCompressedTexSubImage2D(int target, int level, int xoffset, int yoffset, int width, int height, int format, int imageSize, Buffer data) {
    gl10.glCompressedTexSubImage2D(target, level, xoffset, yoffset, width, height, format, imageSize, data);
  }

  public void glCopyTexImage2D(int target, int level, int internalformat, int x, int y, int width, int height, int border) {
    gl10.glCopyTexImage2D(target, level, internalformat, x, y, width, height, border);
  }

  public void glCopyTexSubImage2D(int target, int level, int xoffset, int yoffset, int x, int y, int width, int height) {
    gl10.glCopyTexSubImage2D(target, level, xoffset, yoffset, x, y, width, height);
  }

  public void glCullFace(int mode) {
    gl10.glCullFace(mode);
  }

  public void glDeleteTextures(int n, int[] textures, int offset) {
    gl10.glDeleteTextures(n, textures, offset);
  }

  public void glDeleteTextures(int n, IntBuffer textures) {
    gl10.glDeleteTextures(n, textures);
  }

  public void glDepthFunc(int func) {
    gl10.glDepthFunc(func);
  }

  public void glDepthMask(boolean flag) {
    gl10.glDepthMask(flag);
  }

  public void glDepthRangef(float zNear, float zFar) {
    gl10.glDepthRangef(zNear, zFar);
  }

  public void glDepthRangex(int zNear, int zFar) {
    gl10.glDepthRangex(zNear, zFar);
  }

  public void glDisable(int cap) {
    gl10.glDisable(cap);
  }

  public void glDisableClientState(int array) {
    gl10.glDisableClientState(array);
  }

  public void glDrawArrays(int mode, int first, int count) {
    gl10.glDrawArrays(mode, first, count);
  }

  public void glDrawElements(int mode, int count, int type, Buffer indices) {
    gl10.glDrawElements(mode, count, type, indices);
  }

  public void glEnable(int cap) {
    gl10.glEnable(cap);
  }

  public void glEnableClientState(int array) {
    gl10.glEnableClientState(array);
  }

  public void glFinish() {
    gl10.glFinish();
  }

  public void glFlush() {
    gl10.glFlush();
  }

  public void glFogf(int pname, float param) {
    gl10.glFogf(pname, param);
  }

  public void glFogfv(int pname, float[] params, int offset) {
    gl10.glFogfv(pname, params, offset);
  }

  public void glFogfv(int pname, FloatBuffer params) {
    gl10.glFogfv(pname, params);
  }

  public void glFogx(int pname, int param) {
    gl10.glFogx(pname, param);
  }

  public void glFogxv(int pname, int[] params, int offset) {
    gl10.glFogxv(pname, params, offset);
  }

  public void glFogxv(int pname, IntBuffer params) {
    gl10.glFogxv(pname, params);
  }

  public void glFrontFace(int mode) {
    gl10.glFrontFace(mode);
  }

  /**
   * The copy is updated after the driver call, so it changes only if gl10 returns normally; an
   * exception from gl10 leaves the stack as it was. The six float bounds are passed on unchanged.
   */
  public void glFrustumf(float left, float right, float bottom, float top, float zNear, float zFar) {
    gl10.glFrustumf(left, right, bottom, top, zNear, zFar);
    current.frustum(left, right, bottom, top, zNear, zFar);
  }

  /**
   * The int arguments are GL fixed-point values and go to current.frustum with no conversion in
   * this method. By contrast, the fixed-point matrix loads further down use the separately named
   * setFixedMatrix and readFixed.
   */
  public void glFrustumx(int left, int right, int bottom, int top, int zNear, int zFar) {
    gl10.glFrustumx(left, right, bottom, top, zNear, zFar);
    current.frustum(left, right, bottom, top, zNear, zFar);
  }

  public void glGenTextures(int n, int[] textures, int offset) {
    gl10.glGenTextures(n, textures, offset);
  }

  public void glGenTextures(int n, IntBuffer textures) {
    gl10.glGenTextures(n, textures);
  }

  /**
   * Errors do not stop the copying. No matrix method here checks glGetError, so a call that GL
   * records as an error is still applied to the local copy.
   */
  public int glGetError() {
    return gl10.glGetError();
  }

  /**
   * Queries like this one go to the driver, not to the local stacks. getMatrix is the only way to
   * read the copied matrix.
   */
  public void glGetIntegerv(int pname, int[] params, int offset) {
    gl10.glGetIntegerv(pname, params, offset);
  }

  public void glGetIntegerv(int pname, IntBuffer params) {
    gl10.glGetIntegerv(pname, params);
  }

  public String glGetString(int name) {
    return gl10.glGetString(name);
  }

  public void glHint(int target, int mode) {
    gl10.glHint(target, mode);
  }

  public void glLightModelf(int pname, float param) {
    gl10.glLightModelf(pname, param);
  }

  public void glLightModelfv(int pname, float[] params, int offset) {
    gl10.glLightModelfv(pname, params, offset);
  }

  public void glLightModelfv(int pname, FloatBuffer params) {
    gl10.glLightModelfv(pname, params);
  }

  public void glLightModelx(int pname, int param) {
    gl10.glLightModelx(pname, param);
  }

  public void glLightModelxv(int pname, int[] params, int offset) {
    gl10.glLightModelxv(pname, params, offset);
  }

  public void glLightModelxv(int pname, IntBuffer params) {
    gl10.glLightModelxv(pname, params);
  }

  public void glLightf(int light, int pname, float param) {
    gl10.glLightf(light, pname, param);
  }

  public void glLightfv(int light, int pname, float[] params, int offset) {
    gl10.glLightfv(light, pname, params, offset);
  }

  public void glLightfv(int light, int pname, FloatBuffer params) {
    gl10.glLightfv(light, pname, params);
  }

  public void glLightx(int light, int pname, int param) {
    gl10.glLightx(light, pname, param);
  }

  public void glLightxv(int light, int pname, int[] params, int offset) {
    gl10.glLightxv(light, pname, params, offset);
  }

  public void glLightxv(int light, int pname, IntBuffer params) {
    gl10.glLightxv(light, pname, params);
  }

  public void glLineWidth(float width) {
    gl10.glLineWidth(width);
  }

  public void glLineWidthx(int width) {
    gl10.glLineWidthx(width);
  }

  /**
   * Resets only the copy for the selected mode; the other two stacks keep their values, just as GL
   * keeps its other matrices.
   */
  public void glLoadIdentity() {
    gl10.glLoadIdentity();
    current.loadIdentity();
  }

  /**
   * The copy reads the same array from the same offset as GL. With offset 4, both take sixteen
   * values starting at m[4].
   */
  public void glLoadMatrixf(float[] m, int offset) {
    gl10.glLoadMatrixf(m, offset);
    current.setMatrix(m, offset);
  }

  /**
   * duplicate shares the buffer's contents but has its own position, so readFloats can advance it
   * without moving the caller's buffer. It is taken after the GL call and starts at whatever
   * position the buffer has at that moment.
   */
  public void glLoadMatrixf(FloatBuffer m) {
    gl10.glLoadMatrixf(m);
    current.readFloats(m.duplicate());
  }

  /**
   * Int arrays go to setFixedMatrix, a separate method from the float load setMatrix, so int and
   * float input take different paths into the copy.
   */
  public void glLoadMatrixx(int[] m, int offset) {
    gl10.glLoadMatrixx(m, offset);
    current.setFixedMatrix(m, offset);
  }

  /**
   * The same duplicate step as the FloatBuffer load keeps readFixed from moving the caller's
   * IntBuffer position.
   */
  public void glLoadMatrixx(IntBuffer m) {
    gl10.glLoadMatrixx(m);
    current.readFixed(m.duplicate());
  }

  public void glLogicOp(int opcode) {
    gl10.glLogicOp(opcode);
  }

  public void glMaterialf(int face, int pname, float param) {
    gl10.glMaterialf(face, pname, param);
  }

  public void glMaterialfv(int face, int pname, float[] params, int offset) {
    gl10.glMaterialfv(face, pname, params, offset);
  }

  public void glMaterialfv(int face, int pname, FloatBuffer params) {
    gl10.glMaterialfv(face, pname, params);
  }

  public void glMaterialx(int face, int pname, int param) {
    gl10.glMaterialx(face, pname, param);
  }

  public void glMaterialxv(int face, int pname, int[] params, int offset) {
    gl10.glMaterialxv(face, pname, params, offset);
  }

  public void glMaterialxv(int face, int pname, IntBuffer params) {
    gl10.glMaterialxv(face, pname, params);
  }

  /**
   * GL receives every mode value, but current moves only for the three listed here. Any other
   * value leaves current on the previously selected copy, and later matrix calls keep updating
   * that copy.
   */
  public void glMatrixMode(int mode) {
    gl10.glMatrixMode(mode);
    switch (mode) {
      case GL10.GL_MODELVIEW:
        current = modelViewStack;
        break;
      case GL10.GL_PROJECTION:
        current = projectionStack;
        break;
      case GL10.GL_TEXTURE:
        current = textureStack;
        break;
    }
  }

  /**
   * Multiplies the selected copy by the same sixteen values GL receives, in the same call order. A
   * sequence of multiplies is therefore applied in the same order on both sides.
   */
  public void glMultMatrixf(float[] m, int offset) {
    gl10.glMultMatrixf(m, offset);
    current.multiply(m, offset);
  }

  /**
   * As with the buffer loads, a duplicate keeps multiplyFloats from moving the position of the
   * caller's buffer.
   */
  public void glMultMatrixf(FloatBuffer m) {
    gl10.glMultMatrixf(m);
    current.multiplyFloats(m.duplicate());
  }

  /**
   * Int arrays use multiplyFixedArray and int buffers use multiplyFixed; the float forms use
   * multiply and multiplyFloats. Each overload must stay paired with the matching method.
   */
  public void glMultMatrixx(int[] m, int offset) {
    gl10.glMultMatrixx(m, offset);
    current.multiplyFixedArray(m, offset);
  }

  public void glMultMatrixx(IntBuffer m) {
    gl10.glMultMatrixx(m);
    current.multiplyFixed(m.duplicate());
  }

  public void glMultiTexCoord4f(int target, float s, float t, float r, float q) {
    gl10.glMultiTexCoord4f(target, s, t, r, q);
  }

  public void glMultiTexCoord4x(int target, int s, int t, int r, int q) {
    gl10.glMultiTexCoord4x(target, s, t, r, q);
  }

  public void glNormal3f(float nx, float ny, float nz) {
    gl10.glNormal3f(nx, ny, nz);
  }

  public void glNormal3x(int nx, int ny, int nz) {
    gl10.glNormal3x(nx, ny, nz);
  }

  public void glNormalPointer(int type, int stride, Buffer pointer) {
    gl10.glNormalPointer(type, stride, pointer);
  }

  /**
   * Same order and arguments as glFrustumf, applied to the selected copy through ortho.
   */
  public void glOrthof(float left, float right, float bottom, float top, float zNear, float zFar) {
    gl10.glOrthof(left, right, bottom, top, zNear, zFar);
    current.ortho(left, right, bottom, top, zNear, zFar);
  }

  /**
   * As in glFrustumx, the fixed-point ints reach ortho unconverted.
   */
  public void glOrthox(int left, int right, int bottom, int top, int zNear, int zFar) {
    gl10.glOrthox(left, right, bottom, top, zNear, zFar);
    current.ortho(left, right, bottom, top, zNear, zFar);
  }

  public void glPixelStorei(int pname, int param) {
    gl10.glPixelStorei(pname, param);
  }

  public void glPointSize(float size) {
    gl10.glPointSize(size);
  }

  public void glPointSizex(int size) {
    gl10.glPointSizex(size);
  }

  public void glPolygonOffset(float factor, float units) {
    gl10.glPolygonOffset(factor, units);
  }

  public void glPolygonOffsetx(int factor, int units) {
    gl10.glPolygonOffsetx(factor, units);
  }

  /**
   * Pops the local copy after GL pops. The wrapper does no depth check of its own, so pop here and
   * dup in glPushMatrix must stay paired like the GL calls they follow.
   */
  public void glPopMatrix() {
    gl10.glPopMatrix();
    current.pop();
  }

  /**
   * dup follows the GL push, so each push and its later pop act on the same copy on both sides.
   */
  public void glPushMatrix() {
    gl10.glPushMatrix();
    current.dup();
  }

  public void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) {
    gl10.glReadPixels(x, y, width, height, format, type, pixels);
  }

  /**
   * The angle and axis are passed exactly as given, so the copy is rotated by the same values GL
   * receives.
   */
  public void glRotatef(float angle, float x, float y, float z) {
    gl10.glRotatef(angle, x, y, z);
    current.rotate(angle, x, y, z);
  }

  /**
   * The fixed-point angle and axis go to the same rotate name as the float version, with no
   * conversion in this method.
   */
  public void glRotatex(int angle, int x, int y, int z) {
    gl10.glRotatex(angle, x, y, z);
    current.rotate(angle, x, y, z);
  }

  public void glSampleCoverage(float value, boolean invert) {
    gl10.glSampleCoverage(value, invert);
  }

  public void glSampleCoveragex(int value, boolean invert) {
    gl10.glSampleCoveragex(value, invert);
  }

  /**
   * Scales the selected copy by the GL values. A zero factor is passed on as it is.
   */
  public void glScalef(float x, float y, float z) {
    gl10.glScalef(x, y, z);
    current.scale(x, y, z);
  }

  public void glScalex(int x, int y, int z) {
    gl10.glScalex(x, y, z);
    current.scale(x, y, z);
  }

  public void glScissor(int x, int y, int width, int height) {
    gl10.glScissor(x, y, width, height);
  }

  public void glShadeModel(int mode) {
    gl10.glShadeModel(mode);
  }

  public void glStencilFunc(int func, int ref, int mask) {
    gl10.glStencilFunc(func, ref, mask);
  }

  public void glStencilMask(int mask) {
    gl10.glStencilMask(mask);
  }

  public void glStencilOp(int fail, int zfail, int zpass) {
    gl10.glStencilOp(fail, zfail, zpass);
  }

  public void glTexCoordPointer(int size, int type, int stride, Buffer pointer) {
    gl10.glTexCoordPointer(size, type, stride, pointer);
  }

  public void glTexEnvf(int target, int pname, float param) {
    gl10.glTexEnvf(target, pname, param);
  }

  public void glTexEnvfv(int target, int pname, float[] params, int offset) {
    gl10.glTexEnvfv(target, pname, params, offset);
  }

  public void glTexEnvfv(int target, int pname, FloatBuffer params) {
    gl10.glTexEnvfv(target, pname, params);
  }

  public void glTexEnvx(int target, int pname, int param) {
    gl10.glTexEnvx(target, pname, param);
  }

  public void glTexEnvxv(int target, int pname, int[] params, int offset) {
    gl10.glTexEnvxv(target, pname, params, offset);
  }

  public void glTexEnvxv(int target, int pname, IntBuffer params) {
    gl10.glTexEnvxv(target, pname, params);
  }

  public void glTexImage2D(int target, int level, int internalformat, int width, int height, int border, int format, int type, Buffer pixels) {
    gl10.glTexImage2D(target, level, internalformat, width, height, border, format, type, pixels);
  }

  public void glTexParameterf(int target, int pname, float param) {
    gl10.glTexParameterf(target, pname, param);
  }

  public void glTexParameterx(int target, int pname, int param) {
    gl10.glTexParameterx(target, pname, param);
  }

  public void glTexSubImage2D(int target, int level, int xoffset, int yoffset, int width, int height, int format, int type, Buffer pixels) {
    gl10.glTexSubImage2D(target, level, xoffset, yoffset, width, height, format, type, pixels);
  }

  /**
   * Translate, like every other transform here, acts only on the currently selected copy.
   */
  public void glTranslatef(float x, float y, float z) {
    gl10.glTranslatef(x, y, z);
    current.translate(x, y, z);
  }

  /**
   * The int offsets are passed on unconverted, as in the other x-suffixed transforms.
   */
  public void glTranslatex(int x, int y, int z) {
    gl10.glTranslatex(x, y, z);
    current.translate(x, y, z);
  }

  public void glVertexPointer(int size, int type, int stride, Buffer pointer) {
    gl10.glVertexPointer(size, type, stride, pointer);
  }

  public void glViewport(int x, int y, int width, int height) {
    gl10.glViewport(x, y, width, height);
  }

  /**
   * The GL11 methods begin here and go through gl11. They only forward and never touch the matrix
   * copies.
   */
  public void glGetPointerv(int pname, Buffer[] params) {
    gl11.glGetPointerv(pname, params);
  }

  public void glBindBuffer(int target, int buffer) {
    gl11.glBindBuffer(target, buffer);
  }

  /**
   * size is in bytes and is passed on as given. The wrapper neither checks it against data nor
   * copies the buffer.
   */
  public void glBufferData(int target, int size, Buffer data, int usage) {
    gl11.glBufferData(target, size, data, usage);
  }

  public void glBufferSubData(int target, int offset, int size, Buffer data) {
    gl11.glBufferSubData(target, offset, size, data);
  }

  public void glClipPlanef(int plane, float[] equation, int offset) {
    gl11.glClipPlanef(plane, equation, offset);
  }

  public void glClipPlanef(int plane, FloatBuffer equation) {
    gl11.glClipPlanef(plane, equation);
  }

  public void glClipPlanex(int plane, int[] equation, int offset) {
    gl11.glClipPlanex(plane, equation, offset);
  }

  public void glClipPlanex(int plane, IntBuffer equation) {
    gl11.glClipPlanex(plane, equation);
  }

  public void glColor4ub(byte red, byte green, byte blue, byte alpha) {
    gl11.glColor4ub(red, green, blue, alpha);
  }

  /**
   * This overload takes an offset into the bound array buffer instead of a Buffer. Java picks it
   * when the last argument is an int, and it goes to gl11, while the Buffer form goes to gl10.
   */
  public void glColorPointer(int size, int type, int stride, int offset) {
    gl11.glColorPointer(size, type, stride, offset);
  }

  public void glDeleteBuffers(int n, int[] buffers, int offset) {
    gl11.glDeleteBuffers(n, buffers, offset);
  }

  public void glDeleteBuffers(int n, IntBuffer buffers) {
    gl11.glDeleteBuffers(n, buffers);
  }

  /**
   * The int-offset overload reads indices from the bound element buffer and is forwarded to gl11.
   * The Buffer overload above is forwarded to gl10.
   */
  public void glDrawElements(int mode, int count, int type, int offset) {
    gl11.glDrawElements(mode, count, type, offset);
  }

  public void glGenBuffers(int n, int[] buffers, int offset) {
    gl11.glGenBuffers(n, buffers, offset);
  }

  public void glGenBuffers(int n, IntBuffer buffers) {
    gl11.glGenBuffers(n, buffers);
  }

  public void glGetBooleanv(int pname, boolean[] params, int offset) {
    gl11.glGetBooleanv(pname, params, offset);
  }

  /**
   * The IntBuffer parameter matches the GL11 interface signature and is forwarded unchanged.
   */
  public void glGetBooleanv(int pname, IntBuffer params) {
    gl11.glGetBooleanv(pname, params);
  }

  public void glGetBufferParameteriv(int target, int pname, int[] params, int offset) {
    gl11.glGetBufferParameteriv(target, pname, params, offset);
  }

  public void glGetBufferParameteriv(int target, int pname, IntBuffer params) {
    gl11.glGetBufferParameteriv(target, pname, params);
  }

  public void glGetClipPlanef(int pname, float[] eqn, int offset) {
    gl11.glGetClipPlanef(pname, eqn, offset);
  }

  public void glGetClipPlanef(int pname, FloatBuffer eqn) {
    gl11.glGetClipPlanef(pname, eqn);
  }

  public void glGetClipPlanex(int pname, int[] eqn, int offset) {
    gl11.glGetClipPlanex(pname, eqn, offset);
  }

  public void glGetClipPlanex(int pname, IntBuffer eqn) {
    gl11.glGetClipPlanex(pname, eqn);
  }

  public void glGetFixedv(int pname, int[] params, int offset) {
    gl11.glGetFixedv(pname, params, offset);
  }

  public void glGetFixedv(int pname, IntBuffer params) {
    gl11.glGetFixedv(pname, params);
  }

  /**
   * Reads driver state directly, independent of the local copies that getMatrix uses.
   */
  public void glGetFloatv(int pname, float[] params, int offset) {
    gl11.glGetFloatv(pname, params, offset);
  }

  public void glGetFloatv(int pname, FloatBuffer params) {
    gl11.glGetFloatv(pname, params);
  }

  public void glGetLightfv(int light, int pname, float[] params, int offset) {
    gl11.glGetLightfv(light, pname, params, offset);
  }

  public void glGetLightfv(int light, int pname, FloatBuffer params) {
    gl11.glGetLightfv(light, pname, params);
  }

  public void glGetLightxv(int light, int pname, int[] params, int offset) {
    gl11.glGetLightxv(light, pname, params, offset);
  }

  public void glGetLightxv(int light, int pname, IntBuffer params) {
    gl11.glGetLightxv(light, pname, params);
  }

  public void glGetMaterialfv(int face, int pname, float[] params, int offset) {
    gl11.glGetMaterialfv(face, pname, params, offset);
  }

  public void glGetMaterialfv(int face, int pname, FloatBuffer params) {
    gl11.glGetMaterialfv(face, pname, params);
  }

  public void glGetMaterialxv(int face, int pname, int[] params, int offset) {
    gl11.glGetMaterialxv(face, pname, params, offset);
  }

  public void glGetMaterialxv(int face, int pname, IntBuffer params) {
    gl11.glGetMaterialxv(face, pname, params);
  }

  public void glGetTexEnviv(int env, int pname, int[] params, int offset) {
    gl11.glGetTexEnviv(env, pname, params, offset);
  }

  public void glGetTexEnviv(int env, int pname, IntBuffer params) {
    gl11.glGetTexEnviv(env, pname, params);
  }

  public void glGetTexEnvxv(int env, int pname, int[] params, int offset) {
    gl11.glGetTexEnvxv(env, pname, params, offset);
  }

  public void glGetTexEnvxv(int env, int pname, IntBuffer params) {
    gl11.glGetTexEnvxv(env, pname, params);
  }

  public void glGetTexParameterfv(int target, int pname, float[] params, int offset) {
    gl11.glGetTexParameterfv(target, pname, params, offset);
  }

  public void glGetTexParameterfv(int target, int pname, FloatBuffer params) {
    gl11.glGetTexParameterfv(target, pname, params);
  }

  public void glGetTexParameteriv(int target, int pname, int[] params, int offset) {
    gl11.glGetTexParameteriv(target, pname, params, offset);
  }

  public void glGetTexParameteriv(int target, int pname, IntBuffer params) {
    gl11.glGetTexParameteriv(target, pname, params);
  }

  public void glGetTexParameterxv(int target, int pname, int[] params, int offset) {
    gl11.glGetTexParameterxv(target, pname, params, offset);
  }

  public void glGetTexParameterxv(int target, int pname, IntBuffer params) {
    gl11.glGetTexParameterxv(target, pname, params);
  }

  public boolean glIsBuffer(int buffer) {
    return gl11.glIsBuffer(buffer);
  }

  /**
   * Calls that return their answer pass the value straight back from gl11, with nothing kept
   * locally.
   */
  public boolean glIsEnabled(int cap) {
    return gl11.glIsEnabled(cap);
  }

  public boolean glIsTexture(int texture) {
    return gl11.glIsTexture(texture);
  }

  public void glNormalPointer(int type, int stride, int offset) {
    gl11.glNormalPointer(type, stride, offset);
  }

  public void glPointParameterf(int pname, float param) {
    gl11.glPointParameterf(pname, param);
  }

  public void glPointParameterfv(int pname, float[] params, int offset) {
    gl11.glPointParameterfv(pname, params, offset);
  }

  public void glPointParameterfv(int pname, FloatBuffer params) {
    gl11.glPointParameterfv(pname, params);
  }

  public void glPointParameterx(int pname, int param) {
    gl11.glPointParameterx(pname, param);
  }

  public void glPointParameterxv(int pname, int[] params, int offset) {
    gl11.glPointParameterxv(pname, params, offset);
  }

  public void glPointParameterxv(int pname, IntBuffer params) {
    gl11.glPointParameterxv(pname, params);
  }

  /**
   * This OES extension method belongs to the GL11 interface and is forwarded like the rest.
   */
  public void glPointSizePointerOES(int type, int stride, Buffer pointer) {
    gl11.glPointSizePointerOES(type, stride, pointer);
  }

  public void glTexCoordPointer(int size, int type, int stride, int offset) {
    gl11.glTexCoordPointer(size, type, stride, offset);
  }

  public void glTexEnvi(int target, int pname, int param) {
    gl11.glTexEnvi(target, pname, param);
  }

  public void glTexEnviv(int target, int pname, int[] params, int offset) {
    gl11.glTexEnviv(target, pname, params, offset);
  }

  public void glTexEnviv(int target, int pname, IntBuffer params) {
    gl11.glTexEnviv(target, pname, params);
  }

  public void glTexParameterfv(int target, int pname, float[] params, int offset) {
    gl11.glTexParameterfv(target, pname, params, offset);
  }

  public void glTexParameterfv(int target, int pname, FloatBuffer params) {
    gl11.glTexParameterfv(target, pname, params);
  }

  public void glTexParameteri(int target, int pname, int param) {
    gl11.glTexParameteri(target, pname, param);
  }

  public void glTexParameteriv(int target, int pname, int[] params, int offset) {
    gl11.glTexParameteriv(target, pname, params, offset);
  }

  public void glTexParameteriv(int target, int pname, IntBuffer params) {
    gl11.glTexParameteriv(target, pname, params);
  }

  public void glTexParameterxv(int target, int pname, int[] params, int offset) {
    gl11.glTexParameterxv(target, pname, params, offset);
  }

  public void glTexParameterxv(int target, int pname, IntBuffer params) {
    gl11.glTexParameterxv(target, pname, params);
  }

  /**
   * The last forward. Like the other GL11 pointer setters here, it takes a byte offset into the
   * bound buffer object instead of a Buffer.
   */
  public void glVertexPointer(int size, int type, int stride, int offset) {
    gl11.glVertexPointer(size, type, stride, offset);
  }
}
