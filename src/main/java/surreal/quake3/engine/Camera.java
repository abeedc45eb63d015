package surreal.quake3.engine;

import android.opengl.GLU;
import android.opengl.Matrix;

import com.gallarel.stack.GlWrapper;
import javax.microedition.khronos.opengles.GL10;
import render6d.engine.math.Vec3;

/**
 * Camera and movement controller class.
 */
public final class Camera implements ViewSource {	
	/**
	 * The camera starts at the origin looking along +Z. Here right = (0,0,1) x (0,1,0) = (-1,0,0)
	 * and viewUp = right x viewDir = (0,1,0), giving an orthonormal basis.
	 */
	public Camera ( float aspectRatio, float fieldOfView, float nearPlane, float farPlane) {
		/* Setup the camera view frustum */
		frustum = new Frustum( aspectRatio, fieldOfView, nearPlane, farPlane, this );
		/* Setup the vector position for the camera */
		position = new Vec3( 0.0f, 0.0f, 0.0f);
		/* Setup the vector of the camera's target */
		lookTarget = new Vec3( 0.0f, 0.0f, 1.0f);
		/* Setup the vector up-axis of the viewer */
		upAxis = new Vec3( 0.0f, 1.0f, 0.0f );
		/* Setup the vector facing down -Y */
		downAxis = new Vec3( 0.0f, -1.0f, 0.0f );
		
		/* Find the direction vector of the cameras movement */
		Vec3.subtract( lookTarget, position, viewDir);
		// Normalizing before the cross products keeps right and up unit length.
		viewDir.normalize();
		/* Compute the vector right (cross-product) */
		Vec3.cross( viewDir, upAxis, rightVector);
		rightVector.normalize();
		/* Compute the vector up (cross-product) */
		Vec3.cross( rightVector, viewDir, viewUp);
		viewUp.normalize();	
		/* Reset our model matrix */
		for( int i = 0; i < 16; i++ ) {
			tmpMatrix[i] = 0.0f;
		}
	}
	
	Vec3 upAxis;
	Vec3 downAxis;
	Vec3 rightVector = new Vec3();
	Vec3 viewUp = new Vec3();
	public Vec3 viewDir = new Vec3();
	/* A float array to store our rotational matrix to
	 * rotate our camera's position around the eye-point.
	 */
	float[] rotation = new float[16];
	float[] vecTemp = new float[4];
	Vec3 tmpVector = new Vec3();
	/* Matrix for holding various model, view and
	 * projection matrices.
	 */
	float[] projMatrix = new float[16];
	float[] mvMatrix = new float[16];
	/* Frustum culling instance and auxiliary variables used
	 * for determining visibility.
	 */
	Frustum frustum = null;
	
	private float speedX = 0.0f;
	private float speedY = 0.0f;
	Vec3 workVector = new Vec3();
	Vec3 spareVector = new Vec3();
	float[] spare3 = new float[3];
	float[] work3 = new float[3];
	float[] temp3 = new float[3];
	float pi = 3.1415927f;
	float[] tmpMatrix = new float[16];
	Vec3 position;
	Vec3 lookTarget;
	 
	 /**
	  * Rebuilds the modelview from position and lookTarget, then re-derives the six world-space
	  * clip planes used by cullBox. gl must be a GlWrapper or the cast throws ClassCastException.
	  */
	 private void setupView( GL10 gl ) {
		/* Set matrix mode to model view matrix */
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		// The identity load makes gluLookAt replace the previous view instead of compounding it.
		gl.glLoadIdentity();
		 
		/* Setup camera view direction matrix */
		GLU.gluLookAt( gl, position.x, position.y, position.z,
				this.lookTarget.x, this.lookTarget.y, this.lookTarget.z,
						viewUp.x, viewUp.y, viewUp.z);

		/* Read back the new modelview and projection matrix
		 * through the matrix tracking GL wrapper.
		 */
		GlWrapper wrapper = (GlWrapper) gl;
		frustum.glWrapper = wrapper;
		wrapper.glMatrixMode(GL10.GL_MODELVIEW);
		wrapper.getMatrix(frustum.modelViewMatrix);
		// Reading the projection leaves GL_PROJECTION as the current matrix mode when this
		// returns.
		wrapper.glMatrixMode(GL10.GL_PROJECTION);
		wrapper.getMatrix(frustum.projectionMatrix);
		
		/* Extract the six clip planes from the combined matrix */
		Matrix.multiplyMM( frustum.combinedMatrix, 0, 
				frustum.projectionMatrix, 0,
				frustum.modelViewMatrix, 0 );
		 frustum.clipPlanes[0].set(
				frustum.combinedMatrix[3] - frustum.combinedMatrix[0],
				frustum.combinedMatrix[7] - frustum.combinedMatrix[4],
				frustum.combinedMatrix[11] - frustum.combinedMatrix[8],
				frustum.combinedMatrix[15] - frustum.combinedMatrix[12]);
		frustum.clipPlanes[0].normalize();
		frustum.clipPlanes[1].set(
				frustum.combinedMatrix[3] + frustum.combinedMatrix[0],
				frustum.combinedMatrix[7] + frustum.combinedMatrix[4],
				frustum.combinedMatrix[11] + frustum.combinedMatrix[8],
				frustum.combinedMatrix[15] + frustum.combinedMatrix[12]);
		frustum.clipPlanes[1].normalize();
		frustum.clipPlanes[2].set(
				frustum.combinedMatrix[3] + frustum.combinedMatrix[1],
				frustum.combinedMatrix[7] + frustum.combinedMatrix[5],
				frustum.combinedMatrix[11] + frustum.combinedMatrix[9],
				frustum.combinedMatrix[15] + frustum.combinedMatrix[13]);
		frustum.clipPlanes[2].normalize();
		frustum.clipPlanes[3].set(
				frustum.combinedMatrix[3] - frustum.combinedMatrix[1],
				frustum.combinedMatrix[7] - frustum.combinedMatrix[5],
				frustum.combinedMatrix[11] - frustum.combinedMatrix[9],
				frustum.combinedMatrix[15] - frustum.combinedMatrix[13]);
		frustum.clipPlanes[3].normalize();
		frustum.clipPlanes[5].set(
				frustum.combinedMatrix[3] - frustum.combinedMatrix[2],
				frustum.combinedMatrix[7] - frustum.combinedMatrix[6],
				frustum.combinedMatrix[11] - frustum.combinedMatrix[10],
				frustum.combinedMatrix[15] - frustum.combinedMatrix[14]);
		frustum.clipPlanes[5].normalize();
		frustum.clipPlanes[4].set(
				frustum.combinedMatrix[3] + frustum.combinedMatrix[2],
				frustum.combinedMatrix[7] + frustum.combinedMatrix[6],
				frustum.combinedMatrix[11] + frustum.combinedMatrix[10],
				frustum.combinedMatrix[15] + frustum.combinedMatrix[14]);
		frustum.clipPlanes[4].normalize();
	}
	double cosAngle;
	double sinAngle;
	double oneMinusCos;
	/**
	 * Build the rotation matrix for rotating a vector position
	 * around the given axis by a given angle.
	 * @param axis the rotation axis (must be unit length)
	 * @param angle in radians
	 */
	private float[] buildRotation( Vec3 axis, double angle ) {
		cosAngle = Math.cos( angle );
		sinAngle = Math.sin( angle );
		oneMinusCos = 1.0 - cosAngle;
		
		rotation[0] = (float) ( cosAngle + oneMinusCos * axis.x * axis.x );
		rotation[1] = (float) ( oneMinusCos * axis.x * axis.y + axis.z * sinAngle );
		rotation[2] = (float) (oneMinusCos * axis.x * axis.z - axis.y * sinAngle);
		rotation[3] = 0.0f;
		rotation[4] = (float) (oneMinusCos * axis.x * axis.y - axis.z * sinAngle);
		rotation[5] = (float) (cosAngle + oneMinusCos * axis.y * axis.y);
		rotation[6] = (float) (oneMinusCos * axis.y * axis.z + axis.x * sinAngle);
		rotation[7] = 0.0f;
		rotation[8] = (float) (oneMinusCos * axis.x * axis.z + axis.y * sinAngle);
		rotation[9] = (float) (oneMinusCos * axis.y * axis.z - axis.x * sinAngle);
		rotation[10] = (float) (cosAngle + oneMinusCos * axis.z * axis.z);
		rotation[11] = 0.0f;		
		rotation[12] = 0.0f;
		rotation[13] = 0.0f;
		rotation[14] = 0.0f;
		rotation[15] = 1.0f;
		
		return rotation;
	}	
	
	/* Returns 1 if the box lies outside a clip plane, 3 if it
	 * intersects one, 2 if it is fully inside. */
	 @Override
	public final int cullBox(Vec3 min, Vec3 max) {
		 Frustum fr = this.frustum;
			int result = 2;
				for (int p = 0; p < 6; p++) {
					float px, nx, py, ny, pz, nz;

					px = (fr.clipPlanes[p].xyz.x * min.x);
					py = (fr.clipPlanes[p].xyz.y * min.y);
					pz = (fr.clipPlanes[p].xyz.z * min.z);

					nx = (fr.clipPlanes[p].xyz.x * max.x);
					ny = (fr.clipPlanes[p].xyz.y * max.y);
					nz = (fr.clipPlanes[p].xyz.z * max.z);

					/* Keep the larger product in p*, the smaller one in n* */
					if (!(px > nx)) { float tmp = px; px = nx; nx = tmp; }
					if (!(py > ny)) { float tmp = py; py = ny; ny = tmp; }
					if (!(pz > nz)) { float tmp = pz; pz = nz; nz = tmp; }

					if (pz + (py + px) + fr.clipPlanes[p].w < 0) {
						result = 1;
						break;
					}else if(nz + (nx + ny) + fr.clipPlanes[p].w < 0) {
						result = 3;
					}
				}
		return result;
	}
	@Override
	public final Vec3 getPosition() {

		// Returns the live vector. Changing it moves the eye without recomputing lookTarget or the
		// view.
		return this.position;
	}
	@Override
	public final void pitch( GL10 gl10, float angle) {
		/* Get the rotation matrix for rotating our camera's position vector */
		this.buildRotation( rightVector, angle );
		/* Rotate our camera's position vector around our eye position */
		Matrix.multiplyMV( vecTemp, 0, rotation, 0, this.viewDir.toArray(), 0);
		tmpVector.set(vecTemp);
		
		/* Gather new position */
		Vec3.add( this.position, tmpVector, lookTarget);
		/* Now find the direction vector of this camera's movement */
		Vec3.subtract( lookTarget, this.position, viewDir );
		this.viewDir.normalize();
		/* Recompute the up vector */
		Vec3.cross( rightVector, viewDir, viewUp );
		viewUp.normalize();
		
		/* Set our model view matrix */
		this.setupView(gl10);
	}
	@Override
	public final void setPosition( Vec3 position, GL10 gl10 ) {
		/* Copy the components of our eye position */
		this.position.x = position.x;
		this.position.y = position.y;	
		this.position.z = position.z;
		
	/* Compute our target lookTarget vector */	
		lookTarget.x = this.position.x + viewDir.x;
		lookTarget.y = this.position.y + viewDir.y;
		lookTarget.z = this.position.z + viewDir.z;
	
	/* Set our model view matrix again */	
		this.setupView(gl10);
	}


	@Override
	public final Vec3 getViewDir() {
		return viewDir;
	}


	@Override
	public final void yaw( GL10 gl10, float angle) {
		/* Turning side to side: rotation around upAxis */
		/* Get the rotation matrix for rotating our camera's position vector */
		this.buildRotation( upAxis, angle );
		/* Turn viewUp with the view, so that it stays upright to viewDir */
		Matrix.multiplyMV( vecTemp, 0, rotation, 0, viewUp.toArray(), 0);
		viewUp.set(vecTemp);
		/* Rotate our camera's position vector around our eye position */
		Matrix.multiplyMV( vecTemp, 0, rotation, 0, this.viewDir.toArray(), 0);
		tmpVector.set(vecTemp);
		/* Gather new position */
		Vec3.add( this.position, tmpVector, lookTarget);
		/* Now find the direction vector here of this camera's movement */
		Vec3.subtract( this.lookTarget, this.position, viewDir );						
		this.viewDir.normalize();
		/* Recompute the right vector (cross-product) with our new change */
		Vec3.cross( viewDir, viewUp, rightVector );
		rightVector.normalize();
	
		/* Now set our model view matrix */
		this.setupView(gl10);
	}


	@Override
	public final Vec3 getRightVector() {
		return rightVector;
	}


	@Override
	public final void roll(GL10 gl10, float angle) {
		/* Rolling: rotation around viewDir */
		/* Get the rotation matrix for rotating viewUp and viewRight */
		this.buildRotation( viewDir, angle );
		/* Rotate viewUp around our eye position */
		Matrix.multiplyMV( vecTemp, 0, rotation, 0, viewUp.toArray(), 0);
		viewUp.set(vecTemp);
		/* Rotate viewRight around our eye position */
		Matrix.multiplyMV( vecTemp, 0, rotation, 0, rightVector.toArray(), 0 );
		rightVector.set(vecTemp); 
		/* Recompute our view direction */
		Vec3.subtract( lookTarget, this.position, viewDir );
		viewDir.normalize();
		/* Recompute our right vector */
		Vec3.cross( viewDir, viewUp, rightVector );
		rightVector.normalize();
		/* Recompute also our viewUp vector */
		Vec3.cross( rightVector, viewDir, viewUp );
		viewUp.normalize();
		/* Now set our model view matrix. */
		this.setupView(gl10);
	}
	
 };
