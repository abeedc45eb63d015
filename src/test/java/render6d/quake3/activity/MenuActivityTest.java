/*
 * Drives the launcher under Robolectric: launch starts the app from its launcher intent and pumps
 * the main looper until the loading dialog closes. The tests then check the map list and titles,
 * the map joined from its asset parts, the keyframes of the weapon and zombie models, and the
 * intent a tapped row starts. declared and field reach private or static members by reflection and
 * are shared with other test classes, and asset reads a packaged asset whole. Two tests call
 * Ms3dModel directly: readBuffer on a stream that gives one byte per read, and drawing a group
 * whose material index is -1.
 */
package render6d.quake3.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import render6d.quake3.model.Keyframe;
import render6d.quake3.model.Ms3dModel;
import stubs.gl.StubGl;
import surreal.quake3.engine.GameEngine;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

	/** Starts the app from its launcher intent and waits for the loading dialog to go. */
	public static MenuActivity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MenuActivity.class.getName(), launch.getComponent().getClassName());
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, launch).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Loading gets up to 60 seconds. Idling the main looper runs whatever has been posted to
		// the main thread, so a dismissal posted from another thread can take effect, and the
		// short sleep lets background work progress between idles.
		long end = System.currentTimeMillis() + 60000;
		while (dialog.isShowing() && System.currentTimeMillis() < end) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// If the deadline passes with the dialog still showing, this fails instead of handing back
		// a half-loaded menu.
		assertFalse("loading dialog dismissed", dialog.isShowing());
		return menu;
	}

	/** The field called name of owner's class or a superclass (owner may be a Class, for a static). */
	public static Field declared(Object owner, String name) throws Exception {
		// Starts at the class itself when owner is a Class, otherwise at the object's runtime
		// class, and climbs getSuperclass until null; the first declaration found wins, so a
		// subclass field hides one of the same name higher up.
		for (Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		// Reached only when no class in the chain declares the name.
		throw new NoSuchFieldException(name);
	}

	public static Object field(Object owner, String name) throws Exception {
		// A Class owner means a static field, which Field.get reads with a null receiver.
		return declared(owner, name).get(owner instanceof Class ? null : owner);
	}

	public static byte[] asset(String path) throws Exception {
		InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// read may return fewer than 4096 bytes and returns -1 at end of stream, so only the n
		// bytes actually read are copied each time.
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	@Test
	public void launcherListsMapsJoinsPartsLoadsModelsAndOpensTheTappedMap() throws Exception {
		MenuActivity menu = launch();
		assertNotNull(menu.getSupportActionBar());

		ListView list = (ListView) menu.findViewById(R.id.list);
		String[] rows = { "q3dm1.bsp", "q3dm2.bsp", "q3tourney1.bsp" };
		String[] titles = { "Arena Gate", "House of Pain", "Power Station" };
		assertEquals(rows.length, list.getAdapter().getCount());
		for (int i = 0; i < rows.length; i++) {
			assertEquals(rows[i], list.getAdapter().getItem(i));
			TextView title = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title);
			assertEquals(titles[i], title.getText().toString());
		}

		// The parts, in order, make up the joined map.
		File data = menu.getDir("Data", Context.MODE_PRIVATE);
		ByteArrayOutputStream parts = new ByteArrayOutputStream();
		parts.write(asset("maps/q3dm1_001.dat"));
		parts.write(asset("maps/q3dm1_002.dat"));
		// Part 001 followed by part 002, byte for byte, must equal q3dm1.bsp in the app's private
		// Data directory.
		assertArrayEquals(parts.toByteArray(), Files.readAllBytes(new File(data, "q3dm1.bsp").toPath()));

		// Each model's joint keys are those of its file, whose last 16 bytes are the last key.
		Object[][] models = {
				{ field(GameEngine.class, "knifeModel"), "models/knife/knife.ms3d" },
				{ field(GameEngine.class, "rifleModel"), "models/ak47/ak47.ms3d" },
				{ field(GameEngine.class, "shotgunModel"), "models/shotgun/shotgun_m3.ms3d" },
				{ ((Object[]) field(GameEngine.class, "zombies"))[0], "models/zombie/zombie02.ms3d" } };
		for (Object[] model : models) {
			byte[] file = asset((String) model[1]);
			Object[] joints = (Object[]) field(model[0], "joints");
			// Each of these models has one joint with 70 translation keys, so index 69 is the last
			// key.
			assertEquals(1, joints.length);
			Keyframe[] keys = (Keyframe[]) field(joints[0], "translationKeys");
			assertEquals(70, keys.length);
			// Reads the 4 bytes at file.length - 16, the first float of the last 16-byte key, as
			// little-endian and compares it exactly with the loaded key's time; AnimationThread
			// takes that time as the animation's full length.
			float lastTime = ByteBuffer.wrap(file, file.length - 16, 4).order(ByteOrder.LITTLE_ENDIAN).getFloat();
			assertEquals((String) model[1], lastTime, keys[69].time, 0f);
		}

		// Clicking row 0 must start EngineActivity with that row's file name in the map extra.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent started = Shadows.shadowOf(menu).getNextStartedActivity();
		assertEquals(EngineActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("q3dm1.bsp", started.getStringExtra("map"));
	}

	@Test
	public void aMissingPartEndsThatMapsJoin() throws Exception {
		MenuActivity menu = launch();
		File data = menu.getDir("Data", Context.MODE_PRIVATE);
		// q3dm2 has parts 1 and 3: the join stops at the missing part 2 and keeps no q3dm2.bsp of
		// part 1 alone, which every later run would reuse as the whole map.
		assertFalse(new File(data, "q3dm2.bsp").exists());
	}

	@Test
	public void aModelStreamGivingAByteAPerReadIsReadWhole() throws Exception {
		byte[] file = asset("models/knife/knife.ms3d");
		// Hands out at most one byte per read call, so readBuffer has to keep reading until all 16
		// bytes have arrived instead of trusting a single read.
		InputStream trickle = new FilterInputStream(new ByteArrayInputStream(file)) {
			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				return super.read(b, off, Math.min(len, 1));
			}
		};
		// readBuffer is private and static, hence setAccessible and invoke with a null receiver.
		Method readBuffer = Ms3dModel.class.getDeclaredMethod("readBuffer", InputStream.class, int.class);
		readBuffer.setAccessible(true);
		ByteBuffer head = (ByteBuffer) readBuffer.invoke(null, trickle, 16);
		assertArrayEquals(Arrays.copyOf(file, 16), head.array());
	}

	@Test
	public void aGroupWithoutAMaterialLoadsAndDrawsUntextured() throws Exception {
		Ms3dModel model = new Ms3dModel(RuntimeEnvironment.getApplication());
		model.loadMs3d("models/knife/knife.ms3d");
		// In a MilkShape file a group's material index -1 means no material.
		Object group = ((Object[]) field(model, "meshes"))[0];
		// Overwrites the first group's loaded material index in place, after loading and before
		// drawing.
		declared(group, "materialIndex").setByte(group, (byte) -1);
		StubGl gl = new StubGl();
		model.bindGl(gl);
		model.reset();
		model.draw(gl);
		// The frame records exactly one texture, 0, the OpenGL name of the default texture, so no
		// material texture was bound.
		assertEquals(Arrays.asList(0), gl.frameTextures);
	}
}
