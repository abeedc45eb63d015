/*
 * Posted to the UI thread by ModelLoaderThread once loading ends, and closes the menu's loading
 * dialog.
 */
package render6d.quake3.activity;

final class DismissDialogRunnable implements Runnable {
        final ModelLoaderThread loader;

		DismissDialogRunnable(ModelLoaderThread loader){
        	this.loader = loader;
        }
		
		@Override
		public final void run() {
			
	        // Skips dismiss when the dialog is no longer showing.
	        if (loader.context.loadingDialog.isShowing()) {
                loader.context.loadingDialog.dismiss();
	        }
		}
    }
