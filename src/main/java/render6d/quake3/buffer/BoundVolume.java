package render6d.quake3.buffer;

import render6d.engine.math.Vec3;

/**
 * Holds eight corner vectors, an origin and a center, each a new Vec3 made in the constructor;
 * nothing here sets their values.
 */
public final class BoundVolume
{
	Vec3[] corners = new Vec3[8];
	Vec3 origin;
	Vec3 center;

	public BoundVolume()
	{
		this.center = new Vec3();
		initCorners();
	}

	private void initCorners()
	{
		this.origin = new Vec3();
		for (int i = 0; i < corners.length; i++)
		{
			this.corners[i] = new Vec3();
		}
	}
}
