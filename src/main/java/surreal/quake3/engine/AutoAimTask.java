/*
 * Runs as a timer task that keeps firing the engine's current weapon while the fire button stays
 * hit, then cancels and clears the engine's shoot timer. On each pass the weapon must first accept
 * the shot. A knife hands the eye position to the engine's shot handler. The shotgun and assault
 * rifle cast a ray from just below the eye along the camera's view direction, pick the nearest
 * zombie hit box it meets, apply damage and show the victim's health in the status bar.
 */
package surreal.quake3.engine;

import java.util.TimerTask;
import render6d.engine.math.Vec3;
import render6d.quake3.model.weapon.AssaultRifle;
import render6d.quake3.model.weapon.Knife;
import render6d.quake3.model.weapon.Shotgun;
import render6d.quake3.zombie.ZombieMonster;

/**
 * This class takes care of the timed shooting process (when the
 * fire button is pressed repeatly). It executes a NPC trace simulation
 * to find out which NPC is in the crosshair, while it also takes care
 * for the decrease of the NPCs health value.
 *
 */
final class AutoAimTask extends TimerTask {
	AutoAimTask(GameEngine engine) {
		super();
		this.engine = engine;
	}

	final GameEngine engine;

	@Override
	public final void run() {
		// The loop keeps running until the button is released, so one run covers a whole burst of
		// shots.
		while (engine.fireButton.isHit()) {
			if (engine.currentWeapon != null && engine.currentWeapon.tryFire()) {
				if (engine.currentWeapon instanceof Knife) {
					engine.applyShot(GameEngine.eyePosition);
				} else if (engine.currentWeapon instanceof Shotgun) {
					Vec3 eye = new Vec3(GameEngine.eyePosition);
					eye.y -= 5.0f;
					Vec3 direction = engine.camera.getViewDir();
					// Reciprocals of the direction are computed once per shot and passed to every
					// hit box test.
					Vec3 invDir = new Vec3(1.0f / direction.x,1.0f / direction.y,1.0f / direction.z);

					ZombieMonster victimSelection = null;
					// Starting at 1000 means only hits closer than 1000 can select a victim, and
					// each closer hit replaces the current pick.
					float raycastDistance = 1000f;
					for (int c = 0; c < GameEngine.zombies.length; c++) {
						// Zombies in state 11 are skipped, and a result of -1 counts as a miss.
						if (GameEngine.zombies[c].getState() != 11) {
							final float distance = GameEngine.zombies[c].getHitBox()
									.intersectRay(eye, direction,invDir);
							if (distance != -1.0f) {
								if (raycastDistance > distance) {
									raycastDistance = distance;
									victimSelection = GameEngine.zombies[c];
								}
							}
						}
					}

					if (victimSelection != null) {
						// Shotgun damage falls off in bands: a hit at 120 gets 19, one at 40 gets
						// 35, and one at 300 gets 5.
						if (raycastDistance < 55.0f) {
							victimSelection.takeDamage(35);
						} else if (raycastDistance < 180.0f) {
							victimSelection.takeDamage(19);
						} else {
							victimSelection.takeDamage(5);
						}

						engine.statusBar.setValue(victimSelection
								.getHealth());
					}
				}
				if (engine.currentWeapon instanceof AssaultRifle) {
					Vec3 eye = new Vec3(GameEngine.eyePosition);
					eye.y -= 5.0f;
					Vec3 direction = engine.camera.getViewDir();
					Vec3 invDir = new Vec3(1.0f / direction.x,
							1.0f / direction.y, 1.0f / direction.z);

					ZombieMonster victimSelection = null;
					float raycastDistance = 1000f;
					for (int c = 0; c < GameEngine.zombies.length; c++) {
						if (GameEngine.zombies[c].getState() != 11) {
							final float distance = GameEngine.zombies[c].getHitBox()
									.intersectRay(eye, direction, invDir);
							if (distance != -1.0f) {
								if (raycastDistance > distance) {
									raycastDistance = distance;
									victimSelection = GameEngine.zombies[c];
								}
							}
						}
					}

					if (victimSelection != null) {
						victimSelection.takeDamage(10);
						engine.statusBar.setValue(victimSelection
								.getHealth());
					}
				}
			}
		}
		// The timer is cleared only after the button is released, so the next press can schedule a
		// new one.
		engine.shootTimer.cancel();
		engine.shootTimer = null;
	}
}
