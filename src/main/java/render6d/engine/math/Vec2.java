/*
 * Static 2D helpers write into vOut, which may be the same object as an input.
 */
package render6d.engine.math;

public final class Vec2 {
	public float x;
	public float y;

	public static void scale(Vec2 v, float scale, Vec2 vOut) {
		vOut.x = v.x * scale;
		vOut.y = v.y * scale;
	}

	public static void add(Vec2 v1, Vec2 v2, Vec2 vOut) {
		vOut.x = v1.x + v2.x;
		vOut.y = v1.y + v2.y;
	}
}
