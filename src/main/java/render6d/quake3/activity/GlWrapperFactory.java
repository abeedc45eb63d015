/*
 * Wraps each GL object the surface view creates in a GlWrapper, so later GL calls pass through
 * that wrapper.
 */
package render6d.quake3.activity;

import android.opengl.GLSurfaceView;

import com.gallarel.stack.GlWrapper;

import javax.microedition.khronos.opengles.GL;

final class GlWrapperFactory implements GLSurfaceView.GLWrapper {
final EngineActivity context;
GlWrapperFactory(EngineActivity context){
	this.context = context;
}
   @Override
         public final GL wrap(GL gl) {
   
            return new GlWrapper(gl);
         }

}
