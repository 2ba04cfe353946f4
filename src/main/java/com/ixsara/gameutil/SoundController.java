/*
 * Plays short sound effects from the app's assets. initSounds must run first to create the pool
 * and read the music volume. loadSfx maps a caller id to a loaded sound, and play looks that id
 * up.
 */
package com.ixsara.gameutil;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundController {

	private SoundPool soundPool;
	private HashMap<Integer, Integer> soundPoolMap;
	Context context;
	float streamVolume;

	public void initSounds(Context ctx) {
		 context=ctx;
		 soundPool=new SoundPool(100, AudioManager.STREAM_MUSIC, 100);
		 soundPoolMap = new HashMap<Integer, Integer>();
		 AudioManager  mgr = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		 // Volume as a fraction of the maximum, read only once; for example, level 7 of 15 gives
		 // about 0.47.
		 streamVolume= mgr.getStreamVolume(AudioManager.STREAM_MUSIC)/(float)mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		 
		 
	}

	public void loadSfx(String fileName,int id ) {
		 
		 try{
			 AssetFileDescriptor afd= context.getAssets().openFd(fileName);
			 
			 // The caller's id is also passed as the load priority, and the map links it to the
			 // pool's own sound ID.
			 int soundID=soundPool.load(afd, id);
			 soundPoolMap.put(id, soundID);
		 }catch(Exception ex){
			 ex.printStackTrace();
		 }
	}

	public void play(int id, int loop) {
		// Ids never loaded, or whose load threw, are skipped silently; loop 0 plays once and -1
		// repeats.
		if(soundPoolMap.containsKey(id)){
			soundPool.play(soundPoolMap.get(id),streamVolume,streamVolume,
				1, loop, 1.0f);
		}
	}


}
