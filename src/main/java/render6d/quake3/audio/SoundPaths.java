/*
 * Asset-relative paths of the game's sound clips. AudioPlayer opens each one through the asset
 * manager and also uses the string as the key of its pool id cache. The fields are static and not
 * final, and AudioPlayer's constructor reads them once to preload, so a value changed later only
 * reaches playSound, which loads a new path on first use.
 */
package render6d.quake3.audio;

public final class SoundPaths
{
	public static String ak47Reload1 = "models/ak47/reload1.wav";
	public static String ak47Reload2 = "models/ak47/reload2.wav";
	public static String ak47Reload3 = "models/ak47/reload3.wav";
	public static String ak47Reload4 = "models/ak47/reload4.wav";
	public static String ak47Retrieve = "models/ak47/retrieve.wav";
	public static String ak47DryFire = "models/ak47/dryfire.wav";
	public static String ak47Fire = "models/ak47/fire.wav";
	/**
	 * Same path as ak47Retrieve and ak47Retrieve3, and ak47DryFire2 repeats ak47DryFire;
	 * AudioPlayer's cache maps each shared path to one pool id, so the file loads once.
	 */
	public static String ak47Retrieve2 = "models/ak47/retrieve.wav";
	public static String knifeHit4 = "models/knife/knife_hit4.wav";
	
	public static String shotgunPump = "models/shotgun/pump.wav";
	public static String shotgunFire = "models/shotgun/fire.wav";
	public static String shotgunInsert = "models/shotgun/insert.wav";
	public static String ak47DryFire2 = "models/ak47/dryfire.wav";
	public static String ak47Retrieve3 = "models/ak47/retrieve.wav";
	
	public static String zombieFoot1 = "models/zombie/foot1.wav";
	public static String zombieFoot2 = "models/zombie/foot2.wav";
	public static String zombiePain5 = "models/zombie/zombie_pain5.wav";
	public static String zombiePain4 = "models/zombie/zombie_pain4.wav";
	public static String clawMiss1 = "models/zombie/claw_miss1.wav";
	public static String clawMiss2 = "models/zombie/claw_miss2.wav";
	public static String zombieGrowl3 = "models/zombie/growl3.mp3";
	public static String zombieHit = "models/zombie/zombie_hit.wav";
}
