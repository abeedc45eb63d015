/*
 * Plays the first map through EngineActivityTest.play and checks combat: weapon switching and the
 * messages and counters it updates, damage by weapon and distance, knock-back, reload and dry-fire
 * cycles, claw damage down to the player's death, an idle zombie turning, and cleanup after Back.
 * start resets the static zombies and waits for the rifle to finish drawing; touch and tap press
 * HUD buttons and run a frame; place and park move zombies onto the view ray or out of sight.
 * shoot and release poll with sleeps, because the hit lands on AutoAimTask's thread, not in a
 * frame.
 */
package surreal.quake3.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static render6d.quake3.activity.MenuActivityTest.declared;
import static render6d.quake3.activity.MenuActivityTest.field;

import android.view.KeyEvent;
import android.view.MotionEvent;

import java.lang.reflect.Method;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import render6d.engine.math.Vec3;
import render6d.quake3.hud.TexturedQuad;
import render6d.quake3.model.Keyframe;
import render6d.quake3.model.weapon.Weapon;
import render6d.quake3.zombie.ZombieMonster;
import surreal.quake3.engine.EngineActivityTest.Game;

@RunWith(RobolectricTestRunner.class)
public class CombatTest {

	/** A game with six fresh zombies (they are static and outlive a game), the rifle drawn. */
	static Game start() throws Exception {
		// Nulling the static array makes the new game create six fresh zombies instead of reusing
		// ones hurt or killed by an earlier test.
		GameEngine.zombies = null;
		Game game = EngineActivityTest.play(0);
		assertTrue(game.playing());
		settle(game);
		return game;
	}

	static void set(Object owner, String name, Object value) throws Exception {
		declared(owner, name).set(owner, value);
	}

	static void touch(Game game, int action, TexturedQuad button) throws Exception {
		// The button's middle (neighbours' hit boxes overlap its edges), in the top-down frame of touches.
		float x = button.posX + button.width / 2, y = game.engine.screenHeight - (button.posY + button.height / 2);
		PlayTest.touch(game, action, x, y);
		// One frame so the engine consumes the queued touch before the caller checks its effect.
		game.frames(1);
	}

	static void tap(Game game, TexturedQuad button) throws Exception {
		touch(game, MotionEvent.ACTION_DOWN, button);
		touch(game, MotionEvent.ACTION_UP, button);
	}

	static boolean playing(Object model) throws Exception {
		return (Boolean) field(model, "playing");
	}

	/** Frames until the weapon in hand has played out (and the shotgun is idle again). */
	static void settle(Game game) throws Exception {
		Weapon weapon = game.engine.currentWeapon;
		// Ends when the weapon stops playing and, for the shotgun, its state is back to 0; 400
		// frames is only a bound, and the assertion below fails if it was reached.
		for (int i = 0; i < 400 && (playing(weapon)
				|| weapon == GameEngine.shotgunModel && (Integer) field(weapon, "state") != 0); i++) {
			game.frames(1);
		}
		assertFalse(playing(weapon));
	}

	/** Puts zombie i on the view ray, ahead of the eye, its box centre at eye height + dy. */
	static ZombieMonster place(Game game, int i, float ahead, float dy) {
		Vec3 eye = GameEngine.eyePosition, dir = game.engine.camera.getViewDir();
		ZombieMonster zombie = GameEngine.zombies[i];
		// Only x and z follow the view direction, so the ray's vertical part is ignored, and the
		// position sits 30 below the box centre. Eye (0, 40, 0), direction (0, 0, 1), ahead 50 and
		// dy 0 give (0, 10, 50).
		zombie.moveTo(new Vec3(eye.x + dir.x * ahead, eye.y + dy - 30, eye.z + dir.z * ahead));
		return zombie;
	}

	/** Zombies parked in cluster 2, which the player's cluster 0 doesn't see: never drawn, they stand still. */
	static void park(int i) {
		// Spaced 60 apart along x, from 100 for zombie 0 to 400 for zombie 5, so parked zombies
		// never overlap.
		GameEngine.zombies[i].moveTo(new Vec3(100 + 60 * i, 24, -200));
	}

	/** One press of the fire button: waits for AutoAimTask's shot to change the zombie, then lets go. */
	static int shoot(Game game, ZombieMonster zombie) throws Exception {
		int before = zombie.getHealth();
		touch(game, MotionEvent.ACTION_DOWN, game.engine.fireButton);
		// Waits at most 500 × 10 ms, 5 seconds, for the health to drop; the returned difference is
		// the damage of that one press.
		for (int i = 0; i < 500 && zombie.getHealth() == before; i++) {
			Thread.sleep(10);
		}
		release(game);
		return before - zombie.getHealth();
	}

	/** Lets go of the fire button and waits for AutoAimTask to end its run. */
	static void release(Game game) throws Exception {
		touch(game, MotionEvent.ACTION_UP, game.engine.fireButton);
		// AutoAimTask clears shootTimer when it ends, so polling it keeps the next shot from
		// overlapping this one.
		for (int i = 0; i < 500 && game.engine.shootTimer != null; i++) {
			Thread.sleep(10);
		}
	}

	@SuppressWarnings("unchecked")
	static Map<String, Integer> sounds() throws Exception {
		// Cleared before an action and checked after it, so the paths present are exactly the
		// sounds loaded since then.
		return (Map<String, Integer>) field(GameEngine.audioPlayer, "soundIds");
	}

	@Test
	public void weaponButtonsSwitchTheWeapon() throws Exception {
		Game game = start();
		GameEngine engine = game.engine;
		Weapon knife = GameEngine.knifeModel;

		tap(game, engine.knifeButton);
		assertSame(knife, engine.currentWeapon);
		assertTrue("draw animation", playing(knife));
		assertSame(engine.knifeButton, engine.activeWeaponButton);
		assertTrue((Boolean) field(engine.knifeButton, "secondTexture"));
		assertFalse((Boolean) field(engine.rifleButton, "secondTexture"));
		assertEquals("slice em...", game.message());
		// Once drawn, the knife goes back to its rest pose (keys 1 to 3).
		settle(game);
		Keyframe[] keys = (Keyframe[]) field(((Object[]) field(knife, "joints"))[0], "translationKeys");
		// Polls for up to a second, because animTime is advanced by the animation thread, not by
		// frames.
		for (int i = 0; i < 100 && (Double) field(knife, "animTime") > keys[3].time; i++) {
			Thread.sleep(10);
		}
		assertTrue((Double) field(knife, "animTime") <= keys[3].time);

		tap(game, engine.shotgunButton);
		assertSame(GameEngine.shotgunModel, engine.currentWeapon);
		assertEquals("short range weapon.", game.message());
		// The ammo counter shows the ammo of the weapon just drawn.
		assertEquals(35, field(engine.ammoCounter, "value"));

		tap(game, engine.rifleButton);
		assertSame(GameEngine.rifleModel, engine.currentWeapon);
		assertSame(engine.rifleButton, engine.activeWeaponButton);
		assertFalse((Boolean) field(engine.shotgunButton, "secondTexture"));
		assertEquals("long range weapon.", game.message());
		assertEquals(64, field(engine.ammoCounter, "value"));
	}

	@Test
	public void holdingFireKillsAZombieAndAllSixSecureTheArena() throws Exception {
		Game game = start();
		GameEngine engine = game.engine;
		for (int i = 0; i < 6; i++) {
			park(i);
		}
		tap(game, engine.shotgunButton);
		settle(game);
		ZombieMonster zombie = place(game, 1, 50, 0);
		touch(game, MotionEvent.ACTION_DOWN, engine.fireButton);
		// Re-placed every frame, because hits knock the zombie off the ray and it may move on its
		// own; up to 1500 frames of held fire.
		for (int i = 0; i < 1500 && !zombie.isDead(); i++) {
			place(game, 1, 50, 0);
			game.frames(1);
		}
		release(game);
		assertTrue(zombie.isDead());
		assertEquals("Zombies killed 1/6", game.message());
		assertEquals(0f, (Float) field(engine.statusBar, "progress"), 0f);
		// One more frame so the ammo counter catches up with the last shot before the two values
		// are compared.
		game.frames(1);
		int ammo = engine.currentWeapon.getAmmo();
		assertTrue("ammo " + ammo, ammo < 33);
		assertEquals(ammo, field(engine.ammoCounter, "value"));

		for (int i : new int[] { 0, 2, 3, 4, 5 }) {
			// 100 damage kills each remaining zombie outright; the last death shows the arena
			// message without any frame in between.
			GameEngine.zombies[i].takeDamage(100);
		}
		assertEquals("Arena secured!!!", game.message());
	}

	@Test
	public void shotsHurtByWeaponAndDistanceAndHeavyHitsKnockBack() throws Exception {
		Game game = start();
		GameEngine engine = game.engine;
		for (int i = 0; i < 6; i++) {
			park(i);
		}
		tap(game, engine.shotgunButton);
		// Pairs of distance ahead and expected damage: the same shotgun shell does 35 at 50, 19 at
		// 150 and 5 at 265.
		int[][] shotgun = { { 50, 35 }, { 150, 19 }, { 265, 5 } };
		for (int k = 0; k < 3; k++) {
			settle(game);
			ZombieMonster zombie = place(game, k + 1, shotgun[k][0], 0);
			Vec3 at = new Vec3(zombie.getPosition());
			assertEquals("shotgun at " + shotgun[k][0], shotgun[k][1], shoot(game, zombie));
			// 20 or more knocks it back (state 10), less makes it flinch (8 or 9).
			assertEquals(k == 0 ? 10 : 9, zombie.getState());
			Vec3.subtract(zombie.getPosition(), at, at);
			// Only the 35-damage hit, at least 20, moves the zombie more than 20 units; the weaker
			// hits leave it in place.
			assertEquals("knocked back", k == 0, at.length() > 20);
			park(k + 1);
		}

		tap(game, engine.rifleButton);
		settle(game);
		assertEquals(10, shoot(game, place(game, 4, 265, 0)));
		park(4);

		// The knife hurts a zombie within 50: 9, and 25 on every fourth swing.
		tap(game, engine.knifeButton);
		settle(game);
		assertEquals(9, shoot(game, place(game, 5, 45, 0)));
		park(5);
		settle(game);
		// The count of swings so far; setting it to 3 makes the next swing the fourth, which does
		// 25 instead of 9.
		engine.shotCount = 3;
		assertEquals(25, shoot(game, place(game, 0, 45, 0)));
	}

	@Test
	public void reloadEveryEighthOrFifthShotAndDryFireWhenEmpty() throws Exception {
		Game game = start();
		Weapon rifle = game.engine.currentWeapon;
		sounds().clear();
		set(rifle, "ammo", 58);
		assertTrue(rifle.tryFire());
		settle(game);
		assertFalse("the 8th shot reloads", rifle.tryFire());
		assertEquals(56, rifle.getAmmo());
		assertEquals(2, field(rifle, "state"));
		settle(game);
		assertEquals(0, field(rifle, "state"));
		// Sounds are played through GameEngine.handleEvent(3, path), which loads those not cached.
		for (String s : new String[] { "fire", "reload1", "reload2", "reload3", "reload4" }) {
			assertTrue(s, sounds().containsKey("models/ak47/" + s + ".wav"));
		}
		set(rifle, "ammo", 1);
		// Starting from 1, each of the two presses fails, leaves 0 and plays the dry-fire sound,
		// the second from an already empty rifle.
		for (int shot = 0; shot < 2; shot++) {
			sounds().clear();
			assertFalse(rifle.tryFire());
			assertEquals(0, rifle.getAmmo());
			assertTrue(sounds().containsKey("models/ak47/dryfire.wav"));
			settle(game);
		}

		tap(game, game.engine.shotgunButton);
		settle(game);
		Weapon shotgun = game.engine.currentWeapon;
		sounds().clear();
		set(shotgun, "ammo", 32);
		assertTrue(shotgun.tryFire());
		settle(game);
		assertFalse("the 5th shot reloads", shotgun.tryFire());
		assertEquals(2, field(shotgun, "state"));
		settle(game);
		assertEquals(30, shotgun.getAmmo());
		for (String s : new String[] { "fire", "pump", "insert" }) {
			assertTrue(s, sounds().containsKey("models/shotgun/" + s + ".wav"));
		}
		set(shotgun, "ammo", 0);
		assertFalse(shotgun.tryFire());
		// The empty shotgun plays the rifle's dry-fire sound, loaded from the ak47 folder.
		assertTrue(sounds().containsKey("models/ak47/dryfire.wav"));
	}

	@Test
	public void clawFramesHurtAPlayerInReachUntilHeDies() throws Exception {
		Game game = start();
		GameEngine engine = game.engine;
		for (int i = 0; i < 6; i++) {
			park(i);
		}
		Method frame = ZombieMonster.class.getDeclaredMethod("onAnimationStep", int.class);
		frame.setAccessible(true);
		// The claw frames (121, 124: 5; 133: 6) reach 70 units.
		frame.invoke(place(game, 1, 100, 30), 133);
		assertEquals(100, engine.healthTracker.health);
		ZombieMonster zombie = place(game, 2, 60, 30);
		// 60 ahead is in reach: frame 121 takes 5 (100 to 95) and frame 133 takes 6 more (95 to
		// 89).
		frame.invoke(zombie, 121);
		assertEquals(95, engine.healthTracker.health);
		assertEquals(95, field(engine.healthCounter, "value"));
		frame.invoke(zombie, 133);
		assertEquals(89, engine.healthTracker.health);

		Object material = ((Object[]) field(engine.currentWeapon, "materials"))[0];
		Integer weaponTexture = (Integer) field(material, "textureId");
		game.frames(1);
		// While the player is alive, a frame binds the weapon material's texture.
		assertTrue(game.view.getStubGl().frameTextures.contains(weaponTexture));
		// At 6 a hit, 15 more hits empty the 89 left; 20 calls is the bound.
		for (int i = 0; i < 20 && engine.healthTracker.health > 0; i++) {
			frame.invoke(zombie, 133);
		}
		assertEquals(0, field(engine.healthCounter, "value"));
		assertEquals(engine.stateDead, engine.gameState);
		assertEquals(" You Died !!!", game.message());
		// Dead: the weapon isn't drawn and moves stay queued.
		engine.postEvent(4);
		game.frames(1);
		assertFalse(game.view.getStubGl().frameTextures.contains(weaponTexture));
		assertEquals(1, engine.eventQueue.size());
	}

	@Test
	public void anIdleZombieThatSeesThePlayerTurnsToFaceHim() throws Exception {
		Game game = start();
		for (int i = 0; i < 6; i++) {
			park(i);
		}
		// 100 ahead along +z and facing -x, zombie 1 has the player a quarter turn clockwise (seen
		// from above); after an idle step (1.17 along -x) it sees him and turns to face -z.
		ZombieMonster zombie = place(game, 1, 100, 30);
		((Vec3) field(zombie, "forward")).set(-1, 0, 0);
		set(zombie, "attackPhase", 0);
		// The idle step runs before restart, as it would on the animation thread; the existing
		// comment traces the turn.
		for (String step : new String[] { "onAnimationUpdate", "restart" }) {
			Method m = ZombieMonster.class.getDeclaredMethod(step);
			m.setAccessible(true);
			m.invoke(zombie);
		}
		assertEquals(-1f, ((Vec3) field(zombie, "forward")).z, 1e-3f);
	}

	@Test
	public void backReleasesTheEngineAndTheNextFrameCleansUp() throws Exception {
		Game game = start();
		GameEngine engine = game.engine;
		// Copied first, because cleanup nulls entries of the static array and the zombies must
		// stay reachable afterwards.
		ZombieMonster[] zombies = GameEngine.zombies.clone();
		game.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(game.activity.isFinishing());
		// Back finishes the activity, detaches the engine from its view and sets the quit state at
		// once; the models and map are released on the next frame.
		assertNull(field(field(game.activity, "engineView"), "engine"));
		assertEquals(engine.stateQuit, engine.gameState);

		game.frames(1);
		for (Object weapon : new Object[] { GameEngine.knifeModel, GameEngine.rifleModel, GameEngine.shotgunModel }) {
			assertTrue((Boolean) field(weapon, "stopRequested"));
			assertFalse(playing(weapon));
		}
		assertSame(zombies[0], GameEngine.zombies[0]);
		for (int i = 0; i < 6; i++) {
			assertTrue(zombies[i].isDead());
			// After cleanup only slot 0 still holds a zombie, the same object as before, although
			// all six are dead.
			assertEquals(i == 0, GameEngine.zombies[i] != null);
		}
		assertNull(engine.world.playerClip);
		// The map's texture count drops to 0 and the player's clip is dropped with it.
		assertEquals(0, engine.world.getMap().numTextures);
	}
}
