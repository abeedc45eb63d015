package render6d.quake3.activity;

final class LookDownTask implements Runnable
{
	final Quake3SurfaceView outer;

	LookDownTask(Quake3SurfaceView view)
    {
        this.outer = view;
    }

    @Override
    public final void run()
    {
        // Same one-degree step to pitchCamera as LookUpTask, but negative.
        outer.engine.pitchCamera(-(float)Math.toRadians(1.0));
    }
}
