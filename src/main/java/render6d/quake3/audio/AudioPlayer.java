package render6d.quake3.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;

import surreal.quake3.engine.GameEngine;

/**
 * Plays short asset sounds through one SoundPool, caching each pool id under its asset path so
 * each path is loaded at most once.
 */
public final class AudioPlayer implements SoundPool.OnLoadCompleteListener
{
	Context context;
	SoundPool soundPool;
	int maxStreams = 22;
	HashMap soundIds = new HashMap();
	/**
	 * Pool ids that playSound had to load first; each plays when its load completes.
	 */
	HashSet pendingIds = new HashSet();
	
	float currentVolume;
	float maxVolume;
	AudioManager audioManager;
	 
	public AudioPlayer(Context context)
	{
		this.context = context;
		
		audioManager = (AudioManager)this.context.getSystemService(Context.AUDIO_SERVICE);
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		
		// Up to 22 (maxStreams) sounds can play at once, on the same music stream whose volume the
		// constructor reads.
		soundPool = new SoundPool(maxStreams, android.media.AudioManager.STREAM_MUSIC, 0);  
		soundPool.setOnLoadCompleteListener(this);
		
		// Preloads every known sound so that later playSound calls find an id in the cache. Paths
		// listed twice are loaded only once, because loadSound checks the map first.
		loadSound(SoundPaths.ak47Reload1);
		loadSound(SoundPaths.ak47Reload2);
		loadSound(SoundPaths.ak47Reload3);
		loadSound(SoundPaths.ak47Reload4);
		loadSound(SoundPaths.ak47Retrieve);
		loadSound(SoundPaths.ak47DryFire);
		loadSound(SoundPaths.ak47Fire);
		loadSound(SoundPaths.ak47Retrieve2);
		loadSound(SoundPaths.knifeHit4);
		loadSound(SoundPaths.shotgunPump);
		loadSound(SoundPaths.shotgunFire);
		loadSound(SoundPaths.shotgunInsert);
		loadSound(SoundPaths.ak47DryFire2);
		loadSound(SoundPaths.ak47Retrieve3);
		loadSound(SoundPaths.zombieFoot1);
		loadSound(SoundPaths.zombieFoot2);
		loadSound(SoundPaths.zombiePain5);
		loadSound(SoundPaths.zombiePain4);
		loadSound(SoundPaths.clawMiss1);
		loadSound(SoundPaths.clawMiss2);
		loadSound(SoundPaths.zombieGrowl3);
		loadSound(SoundPaths.zombieHit);
	}

	@Override
    public synchronized void onLoadComplete(SoundPool soundPool, int sampleId, int status)
    {
    	// status 0 is a successful load.
    	if(pendingIds.remove(sampleId) && status == 0)
    	{
    		float volume = currentVolume / maxVolume;
    		soundPool.play(sampleId, volume, volume, 1, 0, 1.0f);
    	}
    }  

    // Returns the cached sound id, or -1 when the sound had to be loaded now
    private int loadSound(String fileName)
    {
    	Integer soundId = (Integer)soundIds.get(fileName);
    	int result;
    	if(soundId == null)
    	{
    		try
    		{
				// SoundPool loads asynchronously; the id is cached as soon as it is handed out,
				// before the load completes. load keeps its own copy of the descriptor, so ours is
				// closed.
				AssetFileDescriptor fd = context.getAssets().openFd(fileName);
				int id = soundPool.load(fd, 1);
				fd.close();
	    		soundIds.put(fileName, id);
			} 
    		catch (IOException e)
    		{			
				// A failed load is only logged and nothing is cached, so the next call for the
				// same path tries again.
				GameEngine.debugLog("Unable to load audio:"+e.getMessage());
			}
    		result = -1;
    	}
    	else
    	{
    		result = soundId;
    	}
    	
        return result;
    }

    public synchronized void playSound(String sound)
    {
    	// Volume is the music-stream level read in the constructor, scaled to 0..1 (for example, 7
    	// of 15 gives about 0.47). Later changes to that level are not picked up.
    	float volume = currentVolume / maxVolume;
    	Integer soundId = (Integer)soundIds.get(sound);
    	if(soundId != null)
    	{
    		soundPool.play(soundId.intValue(), volume, volume, 1, 0, 1.0f);
    	}
    	else
    	{
    		try
    		{
    			// A sound that was not preloaded is loaded and cached on first use, and played by
    			// onLoadComplete once loaded, since a play before then is dropped.
    			AssetFileDescriptor fd = context.getAssets().openFd(sound);
    			int id = soundPool.load(fd, 1);
    			fd.close();
    			soundIds.put(sound, id);
    			pendingIds.add(id);
    		}
    		catch(IOException e)
    		{
    			GameEngine.debugLog("Unable to play audio:"+e.getMessage());
    			e.printStackTrace();
    		}
    	}
    }
}
