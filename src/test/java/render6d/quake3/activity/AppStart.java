package render6d.quake3.activity;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
		MenuActivity menu = MenuActivityTest.launch();
		System.out.println("launcher: " + menu.getClass().getName());
		System.out.println("action bar: " + menu.getSupportActionBar().getTitle());
		System.out.println("dialog: " + Shadows.shadowOf(ShadowDialog.getLatestDialog()).getTitle() + " (dismissed)");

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
