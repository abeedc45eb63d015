package surreal.quake3.engine;

import com.gallarel.stack.GlWrapper;
import render6d.engine.math.Vec3;
import render6d.engine.math.Vec4;
import render6d.quake3.buffer.BoundVolume;
import render6d.quake3.buffer.Placement;

/**
 * The {@linkplain Frustum} is a geometric representation of
 * the volume visible to the {@link Camera} lens. It's composed having
 * the camera at the origin (at eye-point) , plus having N cutting planes to
 * the Z-axis (oriented perpendicular to Z-axis and forming a cube-like
 * volume - the same can also be seen in a 2 dimensional way - ). Width
 * and height of the near cutting plane can be obtained by using geometric
 * relations: the distance of the eye-point mutliplied by the degree of the
 * viewers FOV multiplied by the degree of viewPort aspect ratio.
 * 
 */
public final class Frustum {
/**
 * Builds view-space planes from the lens parameters. Example: fov 90 and near 1 give
 * nearPlaneWidth 2, and aspect 1.5 gives nearPlaneHeight 3.
 */
public Frustum ( float aspectRatio, float fieldOfView, float nearPlane, float farPlane, Camera lens ) {
	/* Setup the frustum geometry (bounding volume) */
	this.fovDegrees = fieldOfView;
	this.nearDistance = nearPlane;
	this.farDistance = farPlane;
	// An aspectRatio of 0 makes inverseAspect infinite.
	this.inverseAspect = 1 / aspectRatio;
	this.nearPlaneWidth = 2f * (float)Math.tan(Math.toRadians(this.fovDegrees / 2f)) * this.nearDistance;
	this.nearPlaneHeight = this.nearPlaneWidth * ( 1 / this.inverseAspect );
	/* Setup the planes in world space */
	this.nearDist = this.nearDistance;
	/* Normalization factors for the side clipping planes */
	float kt = (float) Math.sqrt( nearDist * nearDist + 1 );
	float kb = (float) Math.sqrt( nearDist * nearDist 
					+ this.inverseAspect * this.inverseAspect );
	frustumPlanes[idxNear] = new Vec4( 0.0f, 0.0f, -1.0f, -this.nearDistance );
	/* Far */
	frustumPlanes[idxFar] = new Vec4( 0.0f, 0.0f, 1.0f, this.farDistance );
	frustumPlanes[idxRight] = new Vec4( nearDist / kt, 0.0f, -1.0f / kt, 0.0f );
	frustumPlanes[idxLeft] = new Vec4( -nearDist / kt, 0.0f, -1.0f / kt, 0.0f );
	frustumPlanes[idxBottom] = new Vec4( 0.0f, nearDist / kb,-this.inverseAspect / kb, 0.0f );
	frustumPlanes[idxTop] = new Vec4( 0.0f, -nearDist / kb,-this.inverseAspect / kb, 0.0f );
	/* Add plane instances for the 6.0 clip planes in world space */
	for ( int i = 0; i < 6; i++ ) {
		clipPlanes[i] = new Vec4();
	}
	
	this.camera = lens;
	/* Setup the frustum geometry (bounding volume) */
	this.frustumDepth = this.farDistance - this.nearDistance;
	this.frustumHeight = this.frustumDepth 
				* (float) Math.tan(Math.toRadians(this.fovDegrees / 2f));
	// Example: near 1, far 101 and fov 90 give depth 100 and height 100. With aspect 2, width is
	// 50.
	this.frustumWidth = this.frustumHeight * this.inverseAspect;
	/* Calculate the center of the near plane */
	this.nearCenterPoint	= new Vec3( 0.0f, 0.0f, this.nearDistance
													+ this.frustumDepth / 2.0f );
	/* Calculate the far corner of the frustum */
	this.farCorner		= new Vec3( this.frustumWidth, this.frustumHeight,
													this.nearDistance + this.frustumDepth );
	/* Get the vector spanning the frustum */
	this.farSpan	= new Vec3( this.farCorner.x - this.nearCenterPoint.x,
													this.farCorner.y - nearCenterPoint.y, 
													this.farCorner.z - this.nearCenterPoint.z ); 
	/* Calculate the length of the farSpan vector */
	this.farSpanLength = this.farSpan.length();
	this.halfDepth = this.frustumDepth / 2.0f;
return;

}

/* Matrix tracking GL wrapper used to read back the current matrices */
	 GlWrapper glWrapper;
float[] projectionMatrix = new float[16];
float[] modelViewMatrix = new float[16];
									
	float[] normalMatrix =  new float[9];
	float[] cameraTranslation =	 new float[3];
	float[] combinedMatrix = new float[16];
	float[] inverseMatrix =  new float[16];
	
	/* Temporary vectors used for computation */
	float[] tmpVec4 = new float[4];
	float[] tmpVec4b= new float[4];
	/**
	 * These index frustumPlanes only. clipPlanes follow the order written by Camera.setupView.
	 */
	final int idxLeft = 0;
	final int idxRight = 1;
	final int idxBottom = 2;
	final int idxTop = 3;
	final int idxNear = 4;
	final int idxFar = 5;
	
	Placement bspWorld = new Placement();
	byte[][] visibility = new byte[6][3];
    Vec3 eyePoint = new Vec3();
    Vec3 lookPoint = new Vec3();
    Vec3 upPoint = new Vec3();
	Vec3 nearTopLeft = new Vec3();
	Vec3 nearTopRight = new Vec3();	
	Vec3 farTopLeft = new Vec3();
	Vec3 farTopRight = new Vec3();	
	Vec3 nearBottomLeft = new Vec3();
	Vec3 nearBottomRight = new Vec3();
	Vec3 farBottomLeft = new Vec3();
			
	int leafIndex = 0;
	float[][] vertexArray = new float[8][3];
	Vec3 origin = new Vec3();
	Vec3 direction = new Vec3();
	BoundVolume cluster = new BoundVolume();
	byte stateOne = 1;
	byte stateTwo = 2;	
	byte stateThree = 3;
	float frustumWidth;
	float frustumHeight;
	float frustumDepth;
	Vec3 nearCenterPoint;
	Vec3 farCorner;
	Vec3 farSpan;
	float farSpanLength;
	Vec3 tmpCenter = new Vec3();
	Vec3 tmpSpan = new Vec3();

	float fovDegrees;
	float nearDistance;
	float farDistance;
	float inverseAspect;
	float nearPlaneWidth;
	float nearPlaneHeight;
	float nearDist;
	Vec4[] frustumPlanes = new Vec4[6];
	Vec4[] clipPlanes = new Vec4[6];
	Camera camera;
	float halfDepth;
}
