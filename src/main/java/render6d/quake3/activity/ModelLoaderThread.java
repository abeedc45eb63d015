package render6d.quake3.activity;

import surreal.quake3.engine.GameEngine;

/**
 * Order matters: maps are joined before initAudio and model loading. The dialog is dismissed only
 * after all of it finishes. Join failures are only logged, so loading goes on anyway.
 */
final class ModelLoaderThread extends Thread {

      final MenuActivity context;
            
      ModelLoaderThread(MenuActivity context){
    	  super();
    	  this.context = context;
      }
      
	@Override
	public final void run() {

	      context.joinMapFiles();
	      GameEngine.initAudio(context.context);

	      GameEngine.debugLog("pre-loading models...");
	      GameEngine.loadModels();

	      GameEngine.debugLog("done loading models...");

	      context.runOnUiThread(new DismissDialogRunnable(this));

		
	}

}
