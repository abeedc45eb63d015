package surreal.quake3.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static render6d.quake3.activity.MenuActivityTest.field;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;

import render6d.engine.math.Vec3;
import render6d.quake3.activity.EngineActivity;
import render6d.quake3.activity.MenuActivity;
import render6d.quake3.activity.MenuActivityTest;
import render6d.quake3.activity.R;
import render6d.quake3.hud.TexturedQuad;
import render6d.quake3.model.BspMap;
import render6d.quake3.model.Surface;
import stubs.gl.StubGLSurfaceView;
import stubs.gl.StubGl;

@RunWith(RobolectricTestRunner.class)
public class EngineActivityTest {

	/** The engine screen a menu row opens, driven frame by frame on the GL stand-in. */
	public static class Game {
		public EngineActivity activity;
		public StubGLSurfaceView view;
		public GameEngine engine;
		/** Each text the loading label showed, in order. */
		public List<String> loadingTexts = new ArrayList<String>();

		public void frames(int n) {
			view.frames(n);
		}

		public boolean playing() {
			return engine.gameState == engine.statePlaying;
		}

		/** The HUD's message line. */
		public String message() throws Exception {
			return (String) field(engine.messageBar, "text");
		}
	}

	/** Taps the menu row and runs the engine's frames until it plays (or 300 frames pass). */
	public static Game play(int row) throws Exception {
		return play(MenuActivityTest.launch(), row);
	}

	public static Game play(MenuActivity menu, int row) throws Exception {
		return play(menu, row, 0);
	}

	/** As play, with the world held back from the engine for its first lateFrames frames. */
	public static Game play(MenuActivity menu, int row, int lateFrames) throws Exception {
		ListView list = (ListView) menu.findViewById(R.id.list);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		Intent intent = Shadows.shadowOf(menu).getNextStartedActivity();

		Game game = new Game();
		game.activity = Robolectric.buildActivity(EngineActivity.class, intent).setup().get();
		ViewGroup content = (ViewGroup) game.activity.findViewById(android.R.id.content);
		game.view = Shadow.extract(content.getChildAt(0));
		game.engine = (GameEngine) game.view.getRenderer();
		long end = System.currentTimeMillis() + 10000;
		while (game.engine.world == null && System.currentTimeMillis() < end) {
			Thread.sleep(5);
		}
		BspRenderer world = game.engine.world;
		game.engine.world = null;
		game.frames(lateFrames);
		game.engine.world = world;
		for (int i = 0; i < 300 && game.engine.gameState != game.engine.statePlaying; i++) {
			game.frames(1);
			Object label = game.engine.splashScreen;
			String text = label == null ? null : (String) field(label, "text");
			if (text != null && (game.loadingTexts.isEmpty()
					|| !text.equals(game.loadingTexts.get(game.loadingTexts.size() - 1)))) {
				game.loadingTexts.add(text);
			}
		}
		return game;
	}

	@Test
	public void theFixtureMapLoadsToPlay() throws Exception {
		Game game = play(0);
		GameEngine engine = game.engine;
		assertEquals(engine.statePlaying, engine.gameState);
		assertTrue(game.loadingTexts.toString(), game.loadingTexts.contains("loading textures..."));

		// The camera stands 80 above spawn 0, (-160, 24, 256) in the engine's y-up coordinates.
		Vec3 eye = engine.camera.getPosition();
		assertEquals(-160f, eye.x, 0.01f);
		assertEquals(104f, eye.y, 0.01f);
		assertEquals(256f, eye.z, 0.01f);

		BspMap map = engine.world.getMap();
		assertEquals(map.numTextures, map.texturesLoaded);
		assertEquals(100, engine.world.loadProgress(game.view.getStubGl()));
		assertTrue(map.getTextureId(1) > 0);
		assertEquals(-1, map.getTextureId(2));
		assertEquals(-2, map.getTextureId(0));

		Surface[] faces = map.getFaces();
		assertEquals(1, faces[3].mesh.patchCount);
		assertNotNull(faces[4].triangles);

		// Zombies 0..5 stand at spawns 2, 3, 4, 5, 1, 2.
		float[][] spawns = { { 300, 300 }, { 400, 150 }, { 250, 400 }, { 350, -300 }, { 200, 200 } };
		int[] spawnOf = { 2, 3, 4, 5, 1, 2 };
		for (int i = 0; i < 6; i++) {
			Vec3 at = GameEngine.zombies[i].getLocation();
			assertEquals("zombie " + i + " x", spawns[spawnOf[i] - 1][0], at.x, 0.01f);
			assertEquals("zombie " + i + " z", spawns[spawnOf[i] - 1][1], at.z, 0.01f);
		}

		assertSame(GameEngine.rifleModel, engine.currentWeapon);
		assertSame(engine.rifleButton, engine.activeWeaponButton);
	}

	@Test
	public void aQuadMadeFromAnAssetPathBuilds() throws Exception {
		// buildQuad uploads two textures; a quad made from one asset image uses it for both.
		new TexturedQuad(new StubGl(), RuntimeEnvironment.getApplication(), 320, 470, "icons/health.png").buildQuad();
	}

	@Test
	public void aMissingMapOrALumpPastTheFilesEndFailsTheLoad() throws Exception {
		MenuActivity menu = MenuActivityTest.launch();
		BspMap map = new BspMap();
		// q3tourney1 is the fixture map whose leaves lump points past the file's end.
		for (String name : new String[] { "absent.bsp", "q3tourney1.bsp" }) {
			try {
				map.load(menu, new StubGl(), name);
				fail(name + " loaded");
			} catch (RuntimeException e) {
				assertTrue(name + ": " + e, e.getCause() instanceof IOException);
			}
		}
		assertNull(map.entities);
		assertNull(map.getFaces());
		assertEquals(0, map.numTextures);
	}

	@Test
	public void aWorldBuiltAfterTheFirstFramesLoadsAndTheHudOutlastsSurfaceChanges() throws Exception {
		Game game = play(MenuActivityTest.launch(), 0, 3);
		GameEngine engine = game.engine;
		assertTrue(game.playing());
		assertEquals(8, engine.world.getMap().texturesLoaded);
		// onSurfaceCreated and onSurfaceChanged each built the HUD; only the last nine quads stay.
		assertEquals(9, engine.hudElements.size());
		// A surface change during play keeps the game's widgets; the splash does not come back.
		engine.onSurfaceChanged((GL10) field(engine, "glContext"), 480, 320);
		game.frames(1);
		assertNull(engine.splashScreen);
		assertTrue(((List<?>) field(engine.hudRenderer, "widgets")).contains(engine.joystick));
	}

	/** Loads q3dm1 with from replaced by to (of the same length) in its entity lump. */
	static BspMap loadWithEntities(MenuActivity menu, String from, String to) throws Exception {
		File data = menu.getDir("Data", Context.MODE_PRIVATE);
		byte[] bsp = Files.readAllBytes(new File(data, "q3dm1.bsp").toPath());
		ByteBuffer header = ByteBuffer.wrap(bsp).order(ByteOrder.LITTLE_ENDIAN);
		int start = header.getInt(8), length = header.getInt(12);
		String text = new String(bsp, start, length, "ISO-8859-1").replace(from, to);
		System.arraycopy(text.getBytes("ISO-8859-1"), 0, bsp, start, length);
		Files.write(new File(data, "patched.bsp").toPath(), bsp);
		BspMap map = new BspMap();
		map.load(menu, new StubGl(), "patched.bsp");
		return map;
	}

	@Test
	public void aMapWithoutEntityBlocksOrWithoutTheSpawnsAngleLoads() throws Exception {
		MenuActivity menu = MenuActivityTest.launch();
		// Without quotes no entity block matches: no entities, and the spawn stays at the origin.
		BspMap map = loadWithEntities(menu, "\"", "'");
		assertEquals(0, map.entities.length);
		assertEquals(0f, map.spawnPosition.x, 0f);
		assertNotNull(map.getFaces());
		// Spawn 0 without its angle key faces angle 0.
		map = loadWithEntities(menu, "\"angle\" \"0\"", "\"angel\" \"0\"");
		assertEquals(-160f, map.spawnPosition.x, 0f);
		assertEquals(0f, map.spawnAngle, 0f);
		assertNotNull(map.getFaces());
		// So does the engine's spawn lookup.
		BspRenderer world = new BspRenderer(new Camera(1, 45, 1, 1000), menu, "patched.bsp");
		world.setGl(new StubGl());
		world.load();
		Vec3 spawn = new Vec3();
		assertEquals(0f, world.getSpawnAngle(0, spawn), 0f);
		assertEquals(-160f, spawn.x, 0f);
	}
}
