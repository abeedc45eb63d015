/*
 * Keeps the view source it was built with alongside a raw entity list.
 */
package surreal.quake3.engine;

import java.util.ArrayList;

public final class EntityTracker 
{
	ViewSource camera = null;
	
	ArrayList entities = new ArrayList();
	
	EntityTracker(ViewSource camera)
	{
		this.camera = camera;
	}
}
