/*
 * A node holding bounds, sample grids, a placement, a leaf index and a distance. Nodes compare by
 * distance, so sorting puts the nearest first, either by natural order or with BY_DISTANCE.
 */
package surreal.quake3.collision;

import java.util.Comparator;

import render6d.engine.math.Vec3;
import render6d.quake3.buffer.Placement;

public  class TraceNode implements Comparable{

	public TraceNode parent = null;
	public int index = 0;
	public Vec3 minBounds, maxBounds;
	
	public float[] values = null;
	
	public Vec3[][][] points = null;
	public Vec3[][][] samples = null;
	
	public Placement placement = null;
	
	
	public int leafIndex = -1;
	
	public Vec3 point = new Vec3();
	
	public boolean visited = false;
	
	public float distance;
	
	public TraceNode(){
		minBounds = new Vec3();
		maxBounds = new Vec3();
	}
	
	
	/**
	 * Uses explicit comparisons rather than subtraction and returns only 1, -1 or 0.
	 */
	public final int compareDistance(TraceNode other){
		if(distance > other.distance)
			return 1;
		else if(distance < other.distance)
			return -1;
		else 
			return 0;
	}
	
	@Override
	public int compareTo(Object other) {
		
		TraceNode on = (TraceNode)other;
		return this.compareDistance(on);
	}
	/**
	 * A shared comparator that gives the same order as compareTo.
	 */
	public static Comparator BY_DISTANCE = new NodeComparator();
}
