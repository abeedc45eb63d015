package surreal.quake3.engine;

import java.util.ArrayList;

/**
 * Holds the view source and an entity list that starts empty.
 */
public final class EntityTracker 
{
	ViewSource engine = null;
	
	ArrayList entities = new ArrayList();
	
	EntityTracker(ViewSource engine)
	{
		this.engine = engine;
	}
}
