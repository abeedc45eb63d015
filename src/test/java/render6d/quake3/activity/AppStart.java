package render6d.quake3.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import surreal.quake3.engine.EngineActivityTest;
import surreal.quake3.engine.EngineActivityTest.Game;

/**
 * The README's start command: starts the app from its launcher intent under Robolectric and
 * prints what the menu shows; with a map's parts under src/main/assets/maps, taps the first
 * row and runs the engine's frames until it plays, printing the loading texts and the HUD's
 * message. Not a test (surefire runs it only when named with -Dtest).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		System.out.println("launcher: " + launch.getComponent().getClassName());
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, launch).setup().get();
		System.out.println("action bar: " + menu.getSupportActionBar().getTitle());

		Dialog dialog = ShadowDialog.getLatestDialog();
		System.out.println("dialog: " + Shadows.shadowOf(dialog).getTitle() + " (showing)");
		long end = System.currentTimeMillis() + 60000;
		while (dialog.isShowing() && System.currentTimeMillis() < end) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		System.out.println("dialog: " + (dialog.isShowing() ? "still showing" : "dismissed"));

		ListView list = (ListView) menu.findViewById(R.id.list);
		ListAdapter rows = list.getAdapter();
		System.out.println("maps: " + rows.getCount());
		for (int i = 0; i < rows.getCount(); i++) {
			System.out.println("  " + rows.getItem(i) + "  " + ((TextView) rows
					.getView(i, null, list).findViewById(R.id.title)).getText());
		}
		if (rows.getCount() == 0) {
			return;
		}

		System.out.println("tap: " + rows.getItem(0));
		Game game = EngineActivityTest.play(menu, 0);
		for (String text : game.loadingTexts) {
			System.out.println("loading: " + text);
		}
		System.out.println("playing: " + game.playing());
		System.out.println("message: " + game.message());
	}
}
