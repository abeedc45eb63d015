package render6d.quake3.activity;

final class TurnRightTask implements Runnable
{
	final Quake3SurfaceView outer;    
    
    TurnRightTask(Quake3SurfaceView view)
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
