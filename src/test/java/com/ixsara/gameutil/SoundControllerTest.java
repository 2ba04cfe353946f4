package com.ixsara.gameutil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import com.ixsara.weekend.AppTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.util.List;

/** Job 95: a sound effect is loaded from the assets and played. */
public class SoundControllerTest extends AppTestBase {
	/**
	 * Reads a field declared on o's own class, even a private one; inherited fields are not found.
	 */
	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void aSoundFromTheAssetsIsLoadedAndPlayed() throws Exception {
		SoundController sounds = new SoundController();
		sounds.initSounds(ctx);
		sounds.loadSfx("sound/silent.wav", 7);
		// play() looks the clip up by its id: it plays nothing unless loadSfx opened the asset
		sounds.play(7, 2);
		// the shadow keeps no path for a load from an asset's file descriptor, so read what it played
		List<?> played = (List<?>) field(shadowOf((SoundPool) field(sounds, "soundPool")), "playedSounds");
		assertEquals(1, played.size());
		ShadowSoundPool.Playback playback = (ShadowSoundPool.Playback) played.get(0);
		// play's second argument is passed on as the loop count.
		assertEquals(2, playback.loop);
		// The played id must be the id that loadSfx stored under key 7, not 7 itself.
		assertEquals(((java.util.Map<?, ?>) field(sounds, "soundPoolMap")).get(7), playback.soundId);
	}
}
