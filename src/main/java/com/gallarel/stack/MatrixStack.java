/*
 * Holds a stack of up to 32 4x4 float matrices in one flat array, with top giving the float offset
 * of the current matrix. Transform calls edit only that matrix. translate, scale, rotate and the
 * multiply methods post-multiply it, while frustum, ortho, loadIdentity and the set and read
 * methods replace it. dup and pop move top by one matrix after checkBounds, and scratch holds
 * temporary operands.
 */
package com.gallarel.stack;

import android.opengl.Matrix;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public final class MatrixStack {
  private float[] values;
  /**
   * Two 16-float slots; operands are copied here so multiplyMM never writes over its own inputs.
   */
  private float[] scratch;
  private int top;

  public MatrixStack() {
	  values = new float[512];
      scratch = new float[32];

	  loadIdentity();
  }

  /**
   * j is the new top. For example, pop at top 0 gives -16 (underflow), and dup at top 496 would
   * need floats 512 to 527 (overflow), so 32 levels fit.
   */
  private void checkBounds(int i) {
    int j = i * 16 + top;
    if (j < 0) {
      throw new IllegalArgumentException("stack underflow");
    }
    if (j + 16 > values.length) {
      throw new IllegalArgumentException("stack overflow");
    }
  }

  private void shift(int i) {
    top += i * 16;
  }

  public void dup() {
    checkBounds(1);
    System.arraycopy(values, top, values, top + 16, 16);
    shift(1);
  }

  /**
   * Sets the current matrix rather than multiplying into it; this.top is needed because the
   * parameter top shadows the field.
   */
  public void frustum(float left, float right, float bottom, float top, float near, float far) {
      Matrix.frustumM(values, this.top, left, right, bottom, top, near, far);
  }

  // Integer overloads take 16.16 fixed-point values (scaled by 1/65536).
  public void frustum(int left, int right, int bottom, int top, int near, int far) {
    // A value of 98304 becomes 1.5.
    frustum((left * 0.000015258789F), (right * 0.000015258789F),
            (bottom * 0.000015258789F), (top * 0.000015258789F),
            (near * 0.000015258789F), (far * 0.000015258789F));
  }

  public void getMatrix(float[] matrix) {
      System.arraycopy(values, top, matrix, 0, 16);
  }

  public void loadIdentity() {
      Matrix.setIdentityM(values, top);
  }

  /**
   * Computes current = current × matrix; the current matrix is copied out first because the result
   * overwrites it.
   */
  public void multiply(float[] matrix, int offset) {
    System.arraycopy(values, top, scratch, 0, 16);
	Matrix.multiplyMM(values, top, scratch, 0, matrix, offset);
  }

  /**
   * Consumes 16 ints from the buffer and fills scratch[16..31], which multiply leaves intact while
   * it copies into scratch[0..15].
   */
  public void multiplyFixed(IntBuffer intBuffer) {
    for (int i = 0; i < 16; i++) {
      scratch[i + 16] = (intBuffer.get() * 0.000015258789F);
    }
    multiply(scratch, 16);
  }

  public void multiplyFixedArray(int[] vals, int offset) {
    for (int i = 0; i < 16; i++)
      scratch[i + 16] = (vals[(offset + i)] * 0.000015258789F);
    multiply(scratch, 16);
  }

  public void multiplyFloats(FloatBuffer buffer) {
      buffer.get(scratch, 16, 16);
      multiply(scratch, 16);
  }

  public void ortho(float left, float right, float bottom, float top, float near, float far) {
    Matrix.orthoM(values, this.top, left, right, bottom, top, near, far);
  }

  public void ortho(int left, int right, int bottom, int top, int near, int far) {
	ortho((left * 0.000015258789F) , (right * 0.000015258789F),
            (bottom * 0.000015258789F), (top * 0.000015258789F),
            (near * 0.000015258789F), (far * 0.000015258789F));
  }

  public void pop() {
    checkBounds(-1);
    shift(-1);
  }

  public void readFixed(IntBuffer intBuffer) {
    for (int i = 0; i < 16; i++) {
      values[(top + i)] = (intBuffer.get() * 0.000015258789F);
    }
  }

  public void readFloats(FloatBuffer buffer) {
	  buffer.get(values, top, 16);
  }

  /**
   * Computes current × rotation with the angle in degrees, so the rotation applies in the current
   * local frame; scratch[0..15] holds the rotation and scratch[16..31] the old current matrix.
   */
  public void rotate(float angle, float x, float y, float z)
  {
      Matrix.setRotateM(scratch, 0, angle, x, y, z);
      System.arraycopy(values, top, scratch, 16, 16);
      Matrix.multiplyMM(values, top, scratch, 16, scratch, 0);
  }

  /**
   * The angle is fixed point too, so 90 degrees is passed as 5898240.
   */
  public void rotate(int angle, int x, int y, int z) {
    rotate(angle * 0.000015258789F, x * 0.000015258789F, y * 0.000015258789F,
            z * 0.000015258789F);
  }

  public void scale(float x, float y, float z) {
    Matrix.scaleM(values, top, x, y, z);
  }

  public void scale(int x, int y, int z) {
    scale(x * 0.000015258789F, y * 0.000015258789F, z * 0.000015258789F);
  }

  public void setFixedMatrix(int[] vals, int offset) {
    for (int i = 0; i < 16; i++) {
      values[(top + i)] = (vals[(offset + i)] * 0.000015258789F);
    }
  }

  public void setMatrix(float[] matrix, int offset) {
    System.arraycopy(matrix, offset, values, top, 16);
  }

  public void translate(float x, float y, float z) {
	Matrix.translateM(values, top, x, y, z);
  }

  public void translate(int x, int y, int z) {
    translate(x * 0.000015258789F, y * 0.000015258789F, z * 0.000015258789F);
  }
}
