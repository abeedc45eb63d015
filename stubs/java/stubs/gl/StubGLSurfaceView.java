// Stands in for the GL thread of android.opengl.GLSurfaceView, which a test drives by hand with frames(n).
package stubs.gl;

import android.opengl.GLSurfaceView;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;

/**
 * Starts no thread. The renderer, the GLWrapper and the queued events are kept until frames(n)
 * plays the GL thread's part on the calling thread.
 */
@Implements(GLSurfaceView.class)
public class StubGLSurfaceView extends ShadowGLSurfaceView {
	@RealObject
	private GLSurfaceView view;
	private GLSurfaceView.Renderer renderer;
	private GLSurfaceView.GLWrapper glWrapper;
	private final List<Runnable> events = new ArrayList<Runnable>();
	private StubGl stubGl;
	private GL10 gl;

	@Implementation
	protected void setRenderer(GLSurfaceView.Renderer renderer) {
		this.renderer = renderer;
	}

	@Implementation
	protected void setGLWrapper(GLSurfaceView.GLWrapper glWrapper) {
		this.glWrapper = glWrapper;
	}

	@Implementation
	protected void setRenderMode(int renderMode) {
	}

	@Implementation
	protected void queueEvent(Runnable r) {
		events.add(r);
	}

	/**
	 * Runs n frames as the GL thread would: the queued events in order, then (the first time only)
	 * onSurfaceCreated and onSurfaceChanged with the stand-in GL wrapped by the view's GLWrapper,
	 * then onDrawFrame.
	 */
	public void frames(int n) {
		for (int i = 0; i < n; i++) {
			while (!events.isEmpty())
				events.remove(0).run();
			if (gl == null) {
				stubGl = new StubGl();
				gl = (GL10) (glWrapper != null ? glWrapper.wrap(stubGl) : stubGl);
				renderer.onSurfaceCreated(gl, null);
				int width = view.getWidth();
				int height = view.getHeight();
				renderer.onSurfaceChanged(gl, width > 0 ? width : 800, height > 0 ? height : 480);
			}
			stubGl.newFrame();
			renderer.onDrawFrame(gl);
		}
	}

	/** The renderer the view was given. */
	public GLSurfaceView.Renderer getRenderer() {
		return renderer;
	}

	/** The stand-in GL under the wrapper, or null before the first frame. */
	public StubGl getStubGl() {
		return stubGl;
	}
}
