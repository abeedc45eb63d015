/*
 * Builds the engine's camera and then the BSP world renderer on a separate thread, using the map
 * name given at construction.
 */
package surreal.quake3.engine;

final class EngineInitThread extends Thread {
	EngineInitThread( GameEngine engine, String mapName ) {
		super();
		this.engine = engine;
		this.mapName = mapName;
	}
	final GameEngine engine;
	private final String mapName;
	@Override
	public final void run() {
		/* Every instruction level currently uses the same camera */
		int simdInstLevel = engine.checkNeonVfpSupport();
		// Each instruction level returned by the check currently builds an identical camera.
		if ( simdInstLevel == 0 ) {
			engine.camera = new Camera( engine.aspectRatio, engine.fieldOfView, engine.nearPlane, engine.farPlane );
		} else if ( simdInstLevel == 1 ) {
			engine.camera = new Camera( engine.aspectRatio, engine.fieldOfView, engine.nearPlane, engine.farPlane );
		} else {
			engine.camera = new Camera( engine.aspectRatio, engine.fieldOfView, engine.nearPlane, engine.farPlane );
		}
		// The renderer takes the camera, so the camera must be assigned first.
		engine.world = new  BspRenderer( engine.camera, engine.context, mapName );
	}
}
