package com.misalix.entry;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.IntMap;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.Settings;

/**
 * Plays the game's music (by index into Assets.music_files) and sounds (by index into
 * Assets.sound_files), following the settings' music and sound switches at play time.
 */
public class SoundPlayer {
	private Music[] musics;
	private Sound[] sounds;
	/** The music playBGM chose last, or -1. */
	private int current = -1;
	/**
	 * Only music that pauseAll paused is restarted by resumeAll; music paused with pauseBGM stays
	 * paused.
	 */
	private boolean pausedByAll;
	/** tag -> {sound index, sound instance id} */
	private final IntMap<long[]> tagged = new IntMap<long[]>();
	/** Tags of playLoopSound, far from the small tags callers pick themselves. */
	private int nextLoopTag = 1 << 20;

	private static Settings settings() {
		return PlatformDC.get().getSettings();
	}

	/** Takes the music and sounds out of the asset manager once they are loaded. */
	public void waitFinish(AssetManager am) {
		// Blocks until every queued asset is loaded, so the lookups below find them.
		am.finishLoading();
		musics = new Music[Assets.music_files.length];
		for (int i = 0; i < musics.length; i++) {
			musics[i] = am.get(Assets.MUSIC_PREFIX + Assets.music_files[i], Music.class);
		}
		sounds = new Sound[Assets.sound_files.length];
		for (int i = 0; i < sounds.length; i++) {
			sounds[i] = am.get(Assets.SOUND_PREFIX + Assets.sound_files[i], Sound.class);
		}
	}

	private Music music() {
		// Before waitFinish, or with no music chosen, there is no music and every music call does
		// nothing.
		return musics != null && current >= 0 ? musics[current] : null;
	}

	/** Stops the music playing and loops music i, if music is on. */
	public void playBGM(int i) {
		Music m = music();
		// The old track is stopped first so that two tracks never play at once; i = -1 only stops
		// the music.
		if (m != null) m.stop();
		// current is kept even when music is off, so resumeBGM or toggleMusic(true) later start
		// this track.
		current = i;
		m = music();
		if (m != null && settings().isMusicOn()) {
			m.setLooping(true);
			m.play();
		}
	}

	public void pauseBGM() {
		Music m = music();
		if (m != null) m.pause();
	}

	public void resumeBGM() {
		Music m = music();
		if (m != null && settings().isMusicOn()) m.play();
	}

	public void stopMusic() {
		Music m = music();
		if (m != null) m.stop();
	}

	/** Starts or stops the current music at once (the settings are already written). */
	public void toggleMusic(boolean on) {
		Music m = music();
		// Ignores the settings; the caller passes the new switch state.
		if (m == null) return;
		if (on) {
			m.setLooping(true);
			m.play();
		} else {
			m.stop();
		}
	}

	public void pauseAll() {
		Music m = music();
		if (m != null && m.isPlaying()) {
			m.pause();
			pausedByAll = true;
		}
		if (sounds != null) for (Sound s : sounds) s.pause();
	}

	public void resumeAll() {
		Music m = music();
		// The flag is cleared even when music is now off, so a later resumeAll will not start it.
		if (m != null && pausedByAll && settings().isMusicOn()) m.play();
		pausedByAll = false;
		if (sounds != null) for (Sound s : sounds) s.resume();
	}

	public void play(int soundId) {
		// soundId must index Assets.sound_files; before waitFinish the sound is dropped.
		if (sounds != null && settings().isSoundOn()) sounds[soundId].play();
	}

	/** Plays (or loops) the sound and keeps it under the caller's tag for stopByTag. */
	public void play(int soundId, int tag, boolean loop) {
		// Nothing is tagged when sound is off, so stopByTag with this tag then does nothing.
		if (sounds == null || !settings().isSoundOn()) return;
		Sound s = sounds[soundId];
		long id = loop ? s.loop() : s.play();
		tagged.put(tag, new long[] {soundId, id});
	}

	/** Loops the sound; the returned tag stops it (stopByTag). */
	public int playLoopSound(int soundId) {
		// Tags only increase and are never reused.
		int tag = nextLoopTag++;
		play(soundId, tag, true);
		return tag;
	}

	public void stopByTag(int tag) {
		// Removing the entry first means a tag stops its sound at most once; entries exist only
		// once sounds are loaded.
		long[] t = tagged.remove(tag);
		if (t != null) sounds[(int) t[0]].stop(t[1]);
	}

	/** Stops every instance of the sound. */
	public void stopSound(int soundId) {
		if (sounds != null) sounds[soundId].stop();
	}
}
