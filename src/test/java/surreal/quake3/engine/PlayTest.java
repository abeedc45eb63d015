package surreal.quake3.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static render6d.quake3.activity.MenuActivityTest.field;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import com.gallarel.stack.GlWrapper;

import render6d.engine.math.Vec3;
import render6d.quake3.model.BspMap;
import surreal.quake3.collision.CollisionMover;
import surreal.quake3.collision.SlidingTracer;
import surreal.quake3.collision.Tracer;
import surreal.quake3.engine.EngineActivityTest.Game;
import surreal.quake3.material.MovementClip;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {

	/** A touch of a finger at each (x, y) on the game's view; the UI thread then runs what it posted. */
	static void touch(Game game, int action, float... xy) {
		View view = ((ViewGroup) game.activity.findViewById(android.R.id.content)).getChildAt(0);
		long now = SystemClock.uptimeMillis();
		int[] ids = new int[xy.length / 2];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[ids.length];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = i;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = xy[2 * i];
			at[i].y = xy[2 * i + 1];
		}
		MotionEvent event = MotionEvent.obtain(now, now, action, ids.length, ids, at, 0, 1, 1, 0, 0, 0, 0);
		view.onTouchEvent(event);
		event.recycle();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/** One frame, ms after the last on the clock the engine times its moves by. */
	static void frameAfter(Game game, long ms) {
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		game.frames(1);
	}

	/** Plays the fixture map and lets the player drop from 80 above spawn 0 onto the floor. */
	static Game landed() throws Exception {
		Game game = EngineActivityTest.play(0);
		game.frames(30);
		return game;
	}

	@Test
	public void thePlayerFallsOntoTheFloorAndStaysThere() throws Exception {
		Game game = landed();
		Vec3 eye = game.engine.camera.getPosition();
		// The player's box reaches 70 below the eye; the floor's top is at y 0.
		float y = eye.y;
		assertTrue("eye " + y, y > 70 && y < 80);
		assertTrue(game.engine.onGround);
		game.frames(20);
		assertEquals(y, eye.y, 0f);
		assertEquals(-160f, eye.x, 0f);
		assertEquals(256f, eye.z, 0f);
	}

	@Test
	public void aJoystickPushMovesHimAlongTheRightVectorAndTheWallStopsHim() throws Exception {
		Game game = landed();
		GameEngine engine = game.engine;
		Vec3 eye = engine.camera.getPosition();
		float y = eye.y;
		// The joystick knob rests at (442, 288) of the 512x512 HUD layer; pushing it right gives
		// direction 1, a step along the right vector, which is engine -x while looking along +z.
		float cx = 442 * engine.screenWidth / 512;
		float cy = 288 * engine.screenHeight / 512;
		touch(game, MotionEvent.ACTION_DOWN, cx, cy);
		game.frames(1);
		touch(game, MotionEvent.ACTION_MOVE, cx + 30, cy);
		// 233 units a second, for as long as the last frame took.
		float step = 233f * GameEngine.frameTime;
		frameAfter(game, 25);
		assertEquals(-160f - step, eye.x, 0.01f);
		assertEquals(256f, eye.z, 0f);
		assertEquals(y, eye.y, 0f);

		// After a 2 s frame the next step is 466 units, across the tree's split at x = -320 into
		// the wall at x = -512: he stops with his box (half width 20) 1/32 off it.
		frameAfter(game, 2000);
		assertTrue(eye.x > -200);
		frameAfter(game, 25);
		assertEquals(-512f + 20f + 1f / 32f, eye.x, 0.01f);
		for (int i = 0; i < 5; i++) {
			frameAfter(game, 25);
		}
		assertEquals(-512f + 20f + 1f / 32f, eye.x, 0.01f);
		assertEquals(256f, eye.z, 0.01f);
		assertTrue("eye " + eye.y, eye.y >= 70 && eye.y < 80);
		touch(game, MotionEvent.ACTION_UP, cx + 30, cy);
	}

	@Test
	public void liftingAFingerOffTheJoystickWhileAnotherStaysDownEndsItsRepeatedTaps() throws Exception {
		Game game = EngineActivityTest.play(0);
		float cx = 442 * game.engine.screenWidth / 512;
		float cy = 288 * game.engine.screenHeight / 512;
		// A drag on the joystick repeats HUD taps; a second finger goes down and the first lifts.
		touch(game, MotionEvent.ACTION_DOWN, cx, cy);
		game.frames(1);
		touch(game, MotionEvent.ACTION_MOVE, cx + 30, cy);
		touch(game, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, cx + 30, cy, 160, 300);
		touch(game, MotionEvent.ACTION_POINTER_UP, cx + 30, cy, 160, 300);
		Object view = field(game.activity, "engineView");
		assertFalse(((Handler) field(view, "handler")).hasCallbacks((Runnable) field(view, "repeatTask")));
	}

	@Test
	public void aDragTurnsTheView() throws Exception {
		Game game = EngineActivityTest.play(0);
		Vec3 dir = game.engine.camera.getViewDir();
		assertEquals(1f, dir.z, 0f);
		// Away from the joystick and the buttons.
		touch(game, MotionEvent.ACTION_DOWN, 160, 300);
		game.frames(1);
		touch(game, MotionEvent.ACTION_MOVE, 160, 300);
		game.frames(1);
		// 120 px to the left turns the view 120 * 1.5 / 2 = 90 degrees, from +z to +x.
		touch(game, MotionEvent.ACTION_MOVE, 40, 300);
		game.frames(1);
		assertEquals(1f, dir.x, 1e-5f);
		assertEquals(0f, dir.y, 1e-5f);
		assertEquals(0f, dir.z, 1e-5f);
		// 40 px up tilts it by 40 degrees.
		touch(game, MotionEvent.ACTION_MOVE, 40, 260);
		game.frames(1);
		assertEquals(Math.sin(Math.toRadians(40)), Math.abs(dir.y), 1e-5f);
		assertEquals(0f, dir.z, 1e-5f);
		touch(game, MotionEvent.ACTION_UP, 40, 260);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aTrackballRollMovesByItsChange() throws Exception {
		Game game = EngineActivityTest.play(0);
		View view = ((ViewGroup) game.activity.findViewById(android.R.id.content)).getChildAt(0);
		long now = SystemClock.uptimeMillis();
		// x from 0 to -1 is a change of +1, which calls moveForward: ten engine moves of -5.
		view.onTrackballEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, -1, 0, 0));
		// The GL thread's queued events run, but no frame uses up the moves.
		List<Runnable> events = (List<Runnable>) field(game.view, "events");
		while (!events.isEmpty()) {
			events.remove(0).run();
		}
		assertEquals(Collections.nCopies(10, -5), game.engine.eventQueue);
	}

	@Test
	public void onlySurfacesInViewAndInVisibleClustersAreDrawn() throws Exception {
		Game game = EngineActivityTest.play(0);
		BspMap map = game.engine.world.getMap();
		// Portrait 320x470 looking along +z from leaf 0: only leaf 0's box is in the frustum.
		game.frames(1);
		List<Integer> drawn = game.view.getStubGl().frameTextures;
		assertTrue(drawn.contains(map.getTextureId(1)));
		// floor1 (leaf 1) and floor3 (leaf 3, in cluster 0) lie outside the frustum.
		assertFalse(drawn.contains(map.getTextureId(3)));
		assertFalse(drawn.contains(map.getTextureId(7)));

		// Turned to +x, leaves 0, 1 and 2 are in the frustum; leaf 2's cluster is hidden from
		// cluster 0.
		game.engine.yawCamera((float) (Math.PI / 2));
		game.frames(1);
		drawn = game.view.getStubGl().frameTextures;
		// floor0, floor1 (polygons), the patch and the mesh.
		for (int i : new int[] { 1, 3, 4, 5 }) {
			assertTrue("texture " + i, drawn.contains(map.getTextureId(i)));
		}
		assertFalse(drawn.contains(map.getTextureId(6)));
		assertFalse(drawn.contains(map.getTextureId(7)));
	}

	@Test
	public void movesIntoTheFloorOrAWallSlideAlongWhatStopsThem() throws Exception {
		Game game = EngineActivityTest.play(0);
		BspMap map = game.engine.world.getMap();
		// Falling towards the wall at x = -512, the player's box meets the floor first: he slides
		// on the floor up to the wall.
		MovementClip clip = game.engine.world.playerClip;
		Vec3 end = clip.clipMove(new Vec3(-470, 80, 256), new Vec3(-560, 20, 256));
		assertEquals(-512f + 20f + 1f / 32f, end.x, 0.01f);
		assertEquals(70f + 1f / 32f, end.y, 0.01f);
		assertTrue(clip.isGrounded());
		// A zombie's step into the wall at 45 degrees slides along it from where it started and
		// is not blocked.
		for (Tracer mover : new Tracer[] { new CollisionMover(map), new SlidingTracer(map) }) {
			end = mover.traceStep(new Vec3(-470, 30, 256), new Vec3(-530, 30, 316), 15);
			assertEquals(-470f, end.x, 0f);
			assertEquals(30f, end.y, 0f);
			assertEquals(316f, end.z, 0f);
			assertFalse(mover.isHit());
		}
	}

	@Test
	public void aRollTiltsTheViewAndATurnAfterALookUpKeepsItLevel() throws Exception {
		Game game = EngineActivityTest.play(0);
		GameEngine engine = game.engine;
		Camera camera = (Camera) engine.camera;
		// Looking up, then turning: the right vector, along which the joystick strafes, stays level.
		engine.pitchCamera((float) Math.toRadians(40));
		engine.yawCamera((float) (Math.PI / 2));
		assertEquals(0f, camera.getRightVector().y, 1e-5f);
		// A roll turns the view's up, row 1 of the modelview, with the camera's.
		engine.rollCamera((float) (Math.PI / 4));
		float[] view = camera.frustum.modelViewMatrix;
		assertEquals(camera.viewUp.x, view[1], 1e-5f);
		assertEquals(camera.viewUp.y, view[5], 1e-5f);
		assertEquals(camera.viewUp.z, view[9], 1e-5f);
		// glRotatex's angle is 16.16 fixed point too: 90 degrees about z turns x into y.
		GlWrapper gl = (GlWrapper) field(engine, "glContext");
		gl.glLoadIdentity();
		gl.glRotatex(90 << 16, 0, 0, 1 << 16);
		float[] matrix = new float[16];
		gl.getMatrix(matrix);
		assertEquals(1f, matrix[1], 1e-5f);
	}
}
