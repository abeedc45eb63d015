package surreal.quake3.collision;

import render6d.engine.math.Vec3;
import render6d.quake3.model.BspMap;

/**
 * trace here stops at the hit without sliding. traceBox and traceStep add sliding and stepping up.
 */
public final class SlidingTracer extends Tracer{

	public SlidingTracer(BspMap world) {
		super(world);
		
	}

	
	float approachAngle = 0;
	Vec3 contact = new Vec3();
	Vec3 moveDir = new Vec3();
	Vec3 wallDir = new Vec3();

	Vec3 stepStart = new Vec3();

	Vec3 steppedPoint = new Vec3();

	Vec3 stepVec = new Vec3();

	Vec3 stepUpDir = new Vec3(0, 1, 0);
	Vec3 crossA = new Vec3();

	Vec3 stepNormal = new Vec3();

	int stepHeight = 0;

	Vec3 lastTrace = new Vec3();
	
	private Vec3 stepUp(Vec3 start, Vec3 end, Vec3 attempted, Vec3 position, Vec3 output, float extent){
		//aim slightly upwards (inclined) 
		//check for steps up to 20 units if possible
		for(float height = 1; height <= 20; height += 3){           

			hit = false;
			traceStart.set(start.x, start.y + height, start.z);
		    traceEnd.set(end.x, start.y + height, end.z);     
			lastTrace = trace(traceStart, traceEnd);
			if(!hit)
			{
				climbed = true;
				output = lastTrace;
				return output;
			}
		}
		
		Vec3 onRamp = new Vec3();
		//Check for ramp stairs
		Vec3.subtract(start, attempted, onRamp);
		int height = 1;
		// Ramp search raises position by 1 per pass, up to 4 * extent; extent 10 allows 10 passes.
		for(; height <= 4 * extent; height+= 4){
			position.y+=1;
			Vec3.add(position, onRamp, steppedPoint);
			// traceSlide overwrites this.extent with 1, so it is restored after the loop.
			traceSlide(position, steppedPoint, 1);
			if(!hit){
				break;
			}
		}
		stepHeight = height;
		this.extent = extent;
        if(stepHeight > 4 * extent){
            //too high stairs
            System.out.println("too high, its a Wall");
        }else{
            //place up a few units from attempted
           position.y += stepHeight;
           Vec3.subtract(steppedPoint, position, stepVec);
           Vec3.cross(stepUpDir, stepVec, crossA);          
           Vec3.cross(stepVec, crossA, stepNormal);    
           
            
        }
              
          if(stepHeight <= 4 * extent){
        	  //trace again in up adjusted position
        	  traceStart.set(attempted.x, attempted.y + stepHeight , attempted.z);
        	    traceEnd.set(end.x, attempted.y + stepHeight, end.z);     
        	    output.copy(traceSlide(traceStart, traceEnd, extent));
          }else{
        	  //did not move 
        	  output = start;
          }
            
		return output;
	}
	
	/**
	 * trace may return end itself, so a fresh copy is returned.
	 */
	private  Vec3 traceSlide(final Vec3 start, final Vec3 end, float extent){
		
		mode = modePoint;
		hit = false;
		
		this.extent = extent;
		
		return new Vec3().copy(trace(start, end));
	}
	
	/**
	 * Updates position in place and also returns it.
	 */
	private Vec3 slide(Vec3 position, Vec3 end){
	       
		Vec3.subtract(end, position, delta);
		
		float scale = Vec3.dot(delta, hitPlane.xyz);
		float[] normal = hitPlane.xyz.toArray();

		pushOut.set(scale * normal[0], scale * normal[1], scale * normal[2]);
		Vec3.subtract(end, pushOut, slideEnd);

		//Slide back along hit plane
		hit = false;
		position.copy(trace(position, slideEnd));
	
		return position;
	}
	
	@Override
	public final Vec3 traceBox(final Vec3 start, final Vec3 end){
		mode = modeBox;
		hit = false;
		onGround = false;
		expandedBox.x = max(-boxMin.x, boxMax.x);
		expandedBox.y = max(-boxMin.y, boxMax.y);
		expandedBox.z = max(-boxMin.z, boxMax.z);
		
		Vec3 position =  trace(start, end);
		
		
		if(hit){
			
			position.copy(slide(position, end));
			
			//Check for steps up
			// After sliding, raised traces are tried at heights 1 to 19 in steps of 3. A clear one
			// replaces the slide result.
			for(float height = 1; height <= 20; height += 3){           

				hit = false;
				traceStart.set(start.x, start.y + height, start.z);
			    traceEnd.set(end.x, start.y + height, end.z);     
				lastTrace = trace(traceStart, traceEnd);
				if(!hit)
				{
					climbed = true;
					return lastTrace;
				}
			}
			

			
		}
		
		return position;
	}
	
	

	@Override
	public final Vec3 traceStep(Vec3 start, Vec3 end, float extent) {
		mode = modePoint;
		hit = false;
		hitWall = false;
		onGround = false;
		this.extent = extent;
		//Traversing map from root
		Vec3 position =  new Vec3();
		position.copy(trace(start, end));
		
		//Get angle of slope relative to ground
		if(hit){
			
			// Angle between the hit normal and the up axis, assuming a unit normal. 78 degrees is
			// a normal y of about 0.208.
			float angle = (float) Math.toDegrees(Math.acos(hitPlane.xyz.y));
			
			
			//Try to climb up
			
			if(!(angle >= 78))
			{									
				
				position.copy(slide(position, end));
				
				// Sliding made no progress, so try stepping up instead.
				if(position.equalsVec(start))
				{
					stepStart.copy(start);
					stepStart.y -= extent;
					position = stepUp(start, end, position, stepStart, position, extent);
				}
				
			}else
				//steep surface, treat as a wall
				{
								
				//dot(start, normal) - d)/(dot(normal, normal)
				float n = Vec3.dot(position, hitPlane.xyz) - hitPlane.w;
				// n / d is the signed distance over the squared normal length. contact is position
				// projected onto the plane.
				float d = Vec3.dot(hitPlane.xyz, hitPlane.xyz);
				d = n / d;
				
				contact.x = position.x - hitPlane.xyz.x * d;
				contact.y = position.y - hitPlane.xyz.y * d;
				contact.z = position.z - hitPlane.xyz.z * d;
					     
				//direction of movement as vector
				Vec3.subtract(end, position, moveDir);
				moveDir.normalize();
				         
				//direction from position to the plane as vector
				Vec3.subtract(contact, position, wallDir);
				wallDir.normalize();
				         
				// Under 25 degrees means the movement points almost straight into the wall.
				approachAngle = (float) Math.toDegrees(Math.acos(Vec3.dot(moveDir, wallDir)) / (wallDir.length() * moveDir.length()));
				
				if(approachAngle < 25)

					{
					stepStart.copy(start);
					stepStart.y -= extent;
					position = stepUp(start, end, position, stepStart, position, extent);
					if(position.equalsVec(start)){
						position.copy(slide(start, end));
					}	
					
				}else 
					{											
					
					// slide overwrites its position, so it slides a copy and start stays for the
					// no-progress check.
					position.copy(slide(new Vec3(start), end));
					
					if(position.equalsVec(start))
					{
						stepStart.copy(start);
						stepStart.y -= extent;
						
						position = stepUp(start, end, position, stepStart, position, extent);
						
				         
				}					
					
			}
		}

		
		//Check if we are on ground
		if(angle < 78 || onGround){
			onGround = true;
		}
		else{
			onGround = false;
		}
        
	}
		return position;
	}
	
	@Override
	public final Vec3 trace(Vec3 start, Vec3 end) {
		//Empty map, nothing to trace against
		if(world.getVertexCount() == 0)
			return start;
		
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
			return position;
		}
	}
}
