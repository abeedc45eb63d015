package render6d.quake3.activity;

final class LookUpTask implements Runnable
{
	final Quake3SurfaceView outer;    
    
    LookUpTask(Quake3SurfaceView view)
    {
        this.outer = view;
    }

    @Override
    public final void run()
    {
        // Passes one degree in radians, about 0.01745, to pitchCamera.
        outer.engine.pitchCamera((float)Math.toRadians(1.0));
    }
}
