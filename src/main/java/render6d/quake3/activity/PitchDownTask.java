package render6d.quake3.activity;

final class PitchDownTask implements Runnable
{
	final Quake3SurfaceView outer;    
    
    PitchDownTask(Quake3SurfaceView view)
    {
        this.outer = view;
    }

    @Override
    public final void run()
    {
        // Passes minus one degree in radians, about -0.01745, to yawCamera.
        outer.engine.yawCamera(-(float)Math.toRadians(1.0));
    }
}
