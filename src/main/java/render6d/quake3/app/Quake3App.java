/*
 * Keeps a static reference to the running Application, set in onCreate, so code without a Context
 * can reach the app context. Because instance starts as null, getAppContext works only after
 * onCreate has run.
 */
package render6d.quake3.app;

import android.app.Application;
import android.content.Context;

public class Quake3App extends Application {
	static Quake3App instance = null;

	public static Quake3App getInstance() {
		return instance;
	}

	public static Context getAppContext() {
		return instance.getApplicationContext();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
