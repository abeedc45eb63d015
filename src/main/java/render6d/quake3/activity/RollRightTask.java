package render6d.quake3.activity;

final class RollRightTask implements Runnable
{
	final Quake3SurfaceView outer;    
    
    RollRightTask(Quake3SurfaceView view)
    {
        this.outer = view;
    }

    @Override
    public final void run()
    {
        // One degree, about 0.01745 rad, passed to rollCamera.
        outer.engine.rollCamera((float)Math.toRadians(1.0));
    }
}
