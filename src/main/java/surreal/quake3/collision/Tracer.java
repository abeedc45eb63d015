package surreal.quake3.collision;

import render6d.engine.math.Vec3;
import render6d.engine.math.Vec4;
import render6d.quake3.model.Brush;
import render6d.quake3.model.BspMap;
import render6d.quake3.model.Leaf;
import render6d.quake3.model.BrushSide;
import render6d.quake3.model.Node;

/**
 * Sweeps a point or box through the BSP tree. fraction is the earliest hit along start to end, in
 * 0..1. hit, hitPlane and onGround describe the last trace. All state is in fields, so one
 * instance runs one trace at a time.
 */
public class Tracer {

	protected BspMap world = null;

	/**
	 * Small gap of 0.03125 units so a stopped trace rests just off the plane, not on it.
	 */
	final float epsilon = (1f / 32f);
	
	protected float fraction  = 1;
	protected float extent = 40;
	protected Vec4 hitPlane = null;
	protected boolean hit = false;
	protected boolean onGround = false;
	protected boolean hitWall = false;
	protected boolean climbed = false;
	protected Vec3 direction = new Vec3();
	protected Vec3 delta = new Vec3();
	protected Vec3 slideEnd = new Vec3();
	protected Vec3 pushOut = new Vec3();
	
	
	Vec3 traceStart = new Vec3();
	Vec3 traceEnd = new Vec3();
	Vec3 scratchA = new Vec3();
	Vec3 scratchB = new Vec3();
	
	Vec3 up = new Vec3(0, 1, 0);
	/**
	 * Tracing modes
	 */
	protected final int modePoint = 0;
	protected final int modeBox = 1;
	protected final int modeBounds = 2;

	/**
	 * Current mode
	 */
	protected int mode = modePoint;

	/**
	 * Bounding box of trace
	 */
	protected Vec3 boxMin = new Vec3(-20,-70,-20);
	protected Vec3 boxMax = new Vec3(20,30,20);

	/**
	 * Precalculated box
	 */
	protected Vec3 expandedBox = new Vec3();

	protected Vec3 cornerOffset = new Vec3(0, 0, 0);
	protected Vec3 cornerPoint = new Vec3(0, 0, 0);

	/**
	 * Set world to trace against
	 * @param world Bsp Map
	 */
	public Tracer(BspMap world) {
		this.world = world;
	}

	protected static float max(float a, float b){
		return (a > b) ? a : b;
	}


	public Vec3 traceBox(Vec3 start, Vec3 end){
		mode = modeBox;
		hit = false;
		onGround = false;
		// Symmetric half extent per axis. The defaults give (20, 70, 20).
		expandedBox.x = max(-boxMin.x, boxMax.x);
		expandedBox.y = max(-boxMin.y, boxMax.y);
		expandedBox.z = max(-boxMin.z, boxMax.z);
		
		Vec3 position =  trace(start, end);
		
		return position;
	}





	/**
	 * Trace from start to end using world BSP map
	 * @param start
	 * @param end
	 * @param extent vertical extent actor
	 * @return end point of trace
	 */
	public Vec3 traceStep(Vec3 start, Vec3 end, float extent) {
		mode = modePoint;
		hit = false;
		hitWall = false;
		onGround = false;
		this.extent = extent;
		//Traversing map from root
		Vec3 position =  new Vec3();
		// trace may return the caller's end vector itself, so the result is copied.
		position.copy(trace(start, end));
		return position;
	}

	public final BspMap getWorld(){
		return world;
	}


	/**
	 * Traverse tree
	 * @param nodeIndex
	 * @param fractionA
	 * @param fractionB
	 * @param point0
	 * @param point1
	 */
	protected final void traverse(int nodeIndex, float fractionA, float fractionB, Vec3 point0, Vec3 point1){

		//find if entire frame is either below of above splitting axis
		if(nodeIndex >= 0){

			Node node = world.getNode(nodeIndex);
			
			Vec4 plane = world.getPlane(node.plane);
			
			// Signed distances of both segment ends from the splitting plane.
			float dStart = Vec3.dot(point0, plane.xyz) - plane.w;
			float dEnd = Vec3.dot(point1, plane.xyz) - plane.w;
			float offset = 0;

			//single point
			if(mode == modePoint){
				offset = extent;
			}
			
			else if (mode == modeBox){


				//test against directional offset box
				offset = 0;
				// Box offset is the half extents projected onto the plane normal. A normal of
				// (0,1,0) gives 70 with the defaults.
				offset += Math.abs(expandedBox.x * plane.xyz.x);
				offset += Math.abs(expandedBox.y * plane.xyz.y);
				offset += Math.abs(expandedBox.z * plane.xyz.z);
			}


			//both points are above the plane
			if(dStart >= offset && dEnd >= offset){

				traverse(node.front, fractionA, fractionB, point0, point1);
			}
			else
				//both points behind plane
				if(dStart < -offset && dEnd < -offset){
					// Both ends are beyond offset behind the plane, so only the firstBrush child
					// is visited.
					traverse(node.back, fractionA, fractionB, point0, point1);
				}
				else
				{
				//traverse on each side

				int child0 = node.front;
				int child1 = node.back;

				float fraction0 = 1;
				float fraction1 = 0;

				// The segment straddles the plane. child0 is the side holding the start. When
				// dStart equals dEnd, the defaults hand the whole segment to both children.
				if(dStart < dEnd){

					//move to other child
					child0 = node.back;
					child1 = node.front;

					float d = 1 / (dStart - dEnd);

					//BACK SIDE offset
					fraction0 = (dStart - offset - epsilon) * d;
					//TOP SIDE -offset
					fraction1 = (dStart + offset + epsilon) * d;

				}else
					if(dStart > dEnd){
						float d = 1 / (dStart - dEnd);

						//TOP SIDE offset
						fraction0 = (dStart + offset + epsilon) * d;
						//BACK SIDE -offset
						fraction1 = (dStart - offset - epsilon) * d;

					}

				//cap fractions to range 0 -> 1
				if(fraction0 < 0){
					fraction0 = 0;					
				}else
					if(fraction0 > 1){
						fraction0 = 1;
					}



				if(fraction1 < 0){
					fraction1 = 0;					
				}else
					if(fraction1 > 1){
						fraction1 = 1;
					}


				// Maps the local split into the parent's fractionA..fractionB range.
				float fraction = fractionA + (fractionB - fractionA) * fraction0;
				Vec3 point2 = new Vec3();

				Vec3.subtract(point1, point0, direction);
				Vec3.add(point0, direction.scaleInPlace(fraction0), point2);
				traverse(child0, fractionA, fraction, point0, point2);

				fraction = fractionA + (fractionB - fractionA) * fraction1;
				// direction was scaled in place above, so it is recomputed before the second
				// split.
				Vec3.subtract(point1, point0, direction);
				Vec3.add(point0, direction.scaleInPlace(fraction1), point2);
				traverse(child1, fraction, fractionB, point2, point1);


			}

		}else{

			//mode collision detection
			Leaf leaf = world.getLeaf(-(nodeIndex + 1));

			/**
			 * Entire leaf brush
			 */
			for(int i = 0; i < leaf.brushCount; i++){
				int index = world.getLeafBrush(leaf.firstBrush + i);
				Brush brush = world.getBrush(index);


				if(brush == null || brush.sideCount <= 0 )
					continue;


				// Only brushes whose texture has content bit 0x1 set can stop the trace.
				if((world.getTexture(brush.texture).contentFlags & 0x1) == 0){
					continue;
				}

				// Enter and leave fractions narrow as each side plane is clipped. The trace only
				// stops if entering comes before leaving.
				float enterFraction = -1;
				float leaveFraction = 1;
				Vec4 enterPlane = null;

				boolean startOut = false;

				for(int j = 0; j < brush.sideCount; j++){
					BrushSide side = world.getBrushSide(brush.firstSide + j);
					Vec4 plane = world.getPlane(side.plane);

					float offset = extent;

					// In point mode each plane is pushed out by extent. Box mode replaces both
					// distances below.
					float dStart = Vec3.dot(point0, plane.xyz) - (plane.w + offset);
					float dEnd = Vec3.dot(point1, plane.xyz) - (offset + plane.w);

					if(mode == modeBox){
						//mins

						if(plane.xyz.x < 0){
							cornerOffset.x = boxMax.x;
						}else{
							cornerOffset.x = boxMin.x;
						}

						if(plane.xyz.y < 0){
							cornerOffset.y = boxMax.y;
						}else{
							cornerOffset.y = boxMin.y;
						}

						if(plane.xyz.z < 0){
							cornerOffset.z = boxMax.z;
						}else{
							cornerOffset.z = boxMin.z;
						}

						Vec3.add(point0, cornerOffset, cornerPoint);
						dStart = Vec3.dot(cornerPoint, plane.xyz) - plane.w;

						Vec3.add(point1, cornerOffset, cornerPoint);

						dEnd = Vec3.dot(cornerPoint, plane.xyz) - plane.w;
					}

					// A start in front of any side plane means the segment began outside the
					// brush.
					if(dStart > 0)
						startOut = true;

					//No intersection possible on this axis
					if(dStart > 0 && dEnd > 0){
						// Both ends are in front of one side, so the brush is missed. -9 fails the
						// enterFraction > -1 test below.
						enterFraction = -9;
						leaveFraction = 9;
						break;
					}else
						if(dStart <= 0 && dEnd <= 0){
							// Both ends are behind this side, so it does not limit the segment.
							continue;
						}
						else
						{

							if(dStart > dEnd){
								// Entering the brush. The fraction is pulled back by epsilon and
								// never drops below 0.
								float fraction = (dStart - epsilon) / (dStart - dEnd);
								if(fraction < 0)
									fraction = 0;
								// Maps the fraction along point0..point1 into the whole move's range.
								fraction = fractionA + (fractionB - fractionA) * fraction;



								if(fraction > enterFraction){
									//Update fraction and remember last plane intersected
									enterFraction = fraction;
									enterPlane = plane;
								}

							}else{
								float fraction = (dStart + epsilon) / (dStart - dEnd);
								fraction = fractionA + (fractionB - fractionA) * fraction;
								if(fraction < leaveFraction){
									leaveFraction = fraction;
								}				
							}

						}

				}

				// Records a hit only if the start was outside, the entry comes before the exit,
				// and it is earlier than any hit found so far. Only then does the brush's entry
				// plane become the hit plane.
				if(startOut && enterFraction < leaveFraction){
					if(enterFraction > -1 && enterFraction < fraction){
						if(enterFraction < 0)
							enterFraction = 0;
						fraction = enterFraction;
						hit = true;
						hitPlane = enterPlane;

						//ignore x,y corners
						if(point0.x != point1.x || point0.z != point1.z){
							//hitting wall not flat ground
							if(hitPlane.xyz.y != 1){
								hitWall = true;
							}

						}
						//planes whose normal has y >= 0.2 count as ground
						if(hitPlane.xyz.y >= 0.2f){
							onGround = true;
						}
					}
				}

			}




		}
	}

	/**
	 * Perform trace of point along line from start to end against world polygons
	 * @param start
	 * @param end
	 * @return
	 */
	public Vec3 trace(Vec3 start, Vec3 end) {
		//Start with no fraction
		fraction = 1;
		traverse(0, 0, 1, start, end);

		//Still one fraction
		if(fraction == 1){
			// No hit: the caller's end vector itself is returned.
			return end;
		}else
		{



			Vec3 position = new Vec3();

			Vec3.subtract(end, start, direction);
			Vec3.add(start, direction.scaleInPlace(fraction), position);


			// Removes the remaining movement along the hit normal and traces again from the hit
			// point. A normal of (0,1,0) and remainder (3,-5,0) give a slide target 5 above end.
			Vec3.subtract(end, position, delta);
			float scale = Vec3.dot(delta, hitPlane.xyz);
			float[] normal = hitPlane.xyz.toArray();

			pushOut.set(scale * normal[0], scale * normal[1], scale * normal[2]);
			Vec3.subtract(end, pushOut, slideEnd);

			//Slide back along hit plane
			position.copy(trace(position, slideEnd));

			// A hit normal with y above 0.2 counts as ground, as does ground found during
			// traversal.
			if(hitPlane.xyz.y > 0.2f || onGround)
				onGround = true;
			else
				onGround = false;

			return position;
		}
	}

	/**
	 * 
	 * @return true if last trace hit something
	 */
	public final boolean isHit(){
		return hit;
	}

	public final boolean isOnGround(){
		return onGround;
	}
	
	
}
