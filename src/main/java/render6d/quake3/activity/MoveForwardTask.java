/*
 * Runs on the GL thread through queueEvent and posts -5 to the engine ten times, the mirror of
 * MoveBackTask.
 */
package render6d.quake3.activity;

final class MoveForwardTask implements Runnable 
{
	final Quake3SurfaceView outer;

	MoveForwardTask (Quake3SurfaceView view)
    {
        this.outer = view;
    }

    @Override
    public final void run()
    {
    	for(int i=0; i < 10; i++) {
    		outer.engine.postEvent(-5);
    	}
    }
}
