/*
 * Queued onto the renderer thread, it rolls the camera by minus one degree, about -0.01745
 * radians.
 */
package render6d.quake3.activity;

final class RollLeftTask implements Runnable
{
	final Quake3SurfaceView outer;    
    
    RollLeftTask(Quake3SurfaceView view)
    {
        this.outer = view;
    }

    @Override
    public final void run()
    {
        outer.engine.rollCamera(-(float)Math.toRadians(1.0));
    }
}
