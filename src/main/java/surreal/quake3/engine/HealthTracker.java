package surreal.quake3.engine;

import java.lang.ref.WeakReference;

import render6d.quake3.hud.CounterWidget;
import render6d.quake3.hud.TextTexture;

/**
 * tracks the player's health and updates the hud display
 */
public final class HealthTracker 
{
	// health of the player
	int 
			
		// starting health
		health = 100;
	
	// health display
	CounterWidget display = null;
	
	TextTexture healthElement = null;
	
	public int playerCluster = -1;
	
	// engine
	WeakReference engineRef = null;
	
	/**
	 * Health stops at 0. The death event fires on every call that leaves health at 0, as long as
	 * the engine still exists.
	 */
	public final void applyDamage(int damage)
	{
		health-=damage;
		
		// record death
		if (health <= 0)
		{
			health = 0;
			if (engineRef.get() != null)
			{
				((GameEngine)engineRef.get()).handleEvent(0, null);
			}
		}
				
		display.setValue(health);
	}
	
	HealthTracker(CounterWidget display, GameEngine engine)
	{
		this.display = display;
		display.setValue(this.health);
		
		// A weak reference does not keep the engine alive. Once the engine is collected, death
		// events are dropped.
		engineRef = new WeakReference(engine);
	}
}
