package com.misalix.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.attachments.AtlasAttachmentLoader;
import com.esotericsoftware.spine.attachments.AttachmentLoader;
import com.esotericsoftware.spine.ext.AttachmentMapper;
import com.misalix.common.TextureString;
import com.misalix.common.Utils;
import com.misalix.entry.AdPolicy;
import com.misalix.entry.SoundPlayer;
import com.misalix.stickboy.data.CSV_center;
import com.misalix.stickboy.newworld.SpineData;
import com.misalix.stickboy.newworld.ui.Bundle;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** 数据中心：进程内唯一。
 * init(Platform) runs before libGDX starts and only keeps the host; init2() runs first thing in
 * MainGame.create, on the GL thread, and makes the settings, the tables, the sound player, the
 * polygon batch and the skeleton cache.
 */
public class PlatformDC {

	/** The one Preferences file of the game (libGDX puts it where the backend keeps preferences:
	 * on Android the shared preferences "stickboy", on desktop ~/.prefs/stickboy). */
	static final String PREFS_NAME = "stickboy";

	/**
	 * Replaced by every init, which drops all that init2 made for the earlier instance.
	 */
	private static PlatformDC instance;

	final Platform platform;

	Settings settings;
	CSV_center csv;
	SoundPlayer player;
	PolygonSpriteBatch polygonSpriteBatch;
	/**
	 * Fixed to ad free for the whole run.
	 */
	final AdPolicy adPolicy = new AdPolicy.AdFree();

	/** Skeletons by SpineData key; filled from a background thread as well as the GL thread. */
	final Map<String, CachedSkeleton> skeletons = new ConcurrentHashMap<String, CachedSkeleton>();
	/**
	 * A plain map, unlike skeletons, so getTextureString must stay on one thread.
	 */
	final Map<String, TextureString> textureStrings = new HashMap<String, TextureString>();

	boolean firstOpen;
	int mainCount;
	int last_played_glv;
	int last_played_endless_index;
	/**
	 * Volatile because the host may write it from a thread other than the one reading it.
	 */
	volatile long startServerTime;

	public boolean hasClickDaily;

	/** A skeleton and the atlas its regions were taken from (null while it has placeholder ones). */
	static class CachedSkeleton {
		final SkeletonData data;
		/**
		 * Not final: getSkeletonData rebinds the regions and then records the new atlas.
		 */
		TextureAtlas atlas;

		CachedSkeleton(SkeletonData data, TextureAtlas atlas) {
			this.data = data;
			this.atlas = atlas;
		}
	}

	PlatformDC(Platform platform) {
		this.platform = platform;
	}

	/** Keeps the host; no libGDX call is made here. p may be null (no host). */
	public static void init(Platform p) {
		instance = new PlatformDC(p);
	}

	/** null before init. */
	public static PlatformDC get() {
		return instance;
	}

	public void init2() {
		// Needs Gdx.app and a GL context, which is why this work waits for init2 rather than init.
		settings = new Settings().init(Gdx.app.getPreferences(PREFS_NAME));
		// Read once; isFirstOpen keeps returning this value for the whole run.
		firstOpen = settings.tryFirstOpen(false);
		csv = new CSV_center();
		csv.loadCSVs();
		player = new SoundPlayer();
		// Must be made on the GL thread.
		polygonSpriteBatch = new PolygonSpriteBatch();
	}

	public CSV_center csv() {
		return csv;
	}

	public Settings getSettings() {
		return settings;
	}

	/** null until init2. */
	public SoundPlayer getPlayer() {
		return player;
	}

	public PolygonSpriteBatch getPolygonSpriteBatch() {
		return polygonSpriteBatch;
	}

	public AdPolicy getAdPolicy() {
		return adPolicy;
	}

	/** A new, empty bundle on every call. */
	public Bundle getBundle() {
		return new Bundle();
	}

	static FileHandle skeletonFile(SpineData d) {
		return Gdx.files.internal("spine/" + d.key() + ".json");
	}

	/**
	 * Reads the skeleton of d with loader (which needs no GL), unless it is cached already. Safe
	 * from any thread.
	 */
	public void cacheSkeletonData(SpineData d, AttachmentLoader loader) {
		// Two threads may both miss here and both parse; only the first entry stored is kept.
		if(!skeletons.containsKey(d.key())) {
			SkeletonData data = new SkeletonJson(loader).readSkeletonData(skeletonFile(d));
			// A null atlas marks placeholder regions, so the next getSkeletonData binds real ones.
			skeletons.putIfAbsent(d.key(), new CachedSkeleton(data, null));
		}
	}

	/**
	 * The cached skeleton of d, shared by all its users, with its regions taken from the atlas
	 * d.spineAtlas(). With load true the atlas is loaded first if it is not; with false it must be
	 * loaded already. A skeleton cached with placeholder regions, or with those of an atlas since
	 * reloaded, gets the regions of the loaded atlas.
	 */
	public SkeletonData getSkeletonData(SpineData d, boolean load) {
		// With load true this may block until the atlas is loaded.
		TextureAtlas atlas = load ? Utils.load_get(d.spineAtlas()) : Utils.getTextureAtlas(d.spineAtlas());
		CachedSkeleton cached = skeletons.get(d.key());
		if(cached == null) {
			SkeletonData data = new SkeletonJson(new AtlasAttachmentLoader(atlas)).readSkeletonData(skeletonFile(d));
			cached = new CachedSkeleton(data, atlas);
			// A background thread may have stored the key meanwhile; its entry wins, so all users
			// share one SkeletonData.
			CachedSkeleton prev = skeletons.putIfAbsent(d.key(), cached);
			if(prev != null) {
				cached = prev;
			}
		}
		// Identity check: a reloaded atlas is a new object and forces a rebind, while the atlas
		// just used to build the entry skips it.
		if(cached.atlas != atlas) {
			bindRegions(cached.data, atlas);
			// Recorded only after the regions are bound.
			cached.atlas = atlas;
		}
		return cached.data;
	}

	/** Gives every region and mesh attachment the region of atlas named by its path. */
	static void bindRegions(SkeletonData data, final TextureAtlas atlas) {
		data.mapAttachments(new AttachmentMapper() {
			@Override
			public TextureRegion map(String id) {
				return atlas.findRegion(id);
			}
		});
	}

	/** The font at path, loaded now if it is not loaded yet. */
	public BitmapFont tryGetBMF(String path) {
		AssetManager am = Utils.getAssetManager();
		if(!am.isLoaded(path, BitmapFont.class)) {
			am.load(path, BitmapFont.class);
			// Blocks the calling thread until this font alone is loaded.
			am.finishLoadingAsset(path);
		}
		return am.get(path, BitmapFont.class);
	}

	/** A font the host provides: none, so callers load their own. */
	public BitmapFont tryGetBMF() {
		// Always null.
		return null;
	}

	/** Digits name0 to name9 of tower.atlas, made once. */
	public TextureString getTextureString(String name) {
		// Built once per name and reused afterwards.
		TextureString ts = textureStrings.get(name);
		if(ts == null) {
			ts = new TextureString();
			ts.addDigits(Utils.load_get("tower.atlas"), name);
			textureStrings.put(name, ts);
		}
		return ts;
	}

	public int last_played_glv() {
		return last_played_glv;
	}

	public void last_played_glv(int glv) {
		last_played_glv = glv;
	}

	public int last_played_endless_index() {
		return last_played_endless_index;
	}

	public void last_played_endless_index(int index) {
		last_played_endless_index = index;
	}

	/** True once the host has given the server time. */
	public boolean isNetOpen() {
		// Any value of 0 or below counts as not yet given.
		return startServerTime > 0;
	}

	/** Seconds, in the host's time zone; 0 until the host gives it. */
	public long getStartServerTime() {
		return startServerTime;
	}

	/**
	 * Seconds, not milliseconds; isNetOpen turns true once this is positive.
	 */
	public void setStartServerTime(long seconds) {
		startServerTime = seconds;
	}

	/** Whether this run is the game's first, as it stood when init2 ran; it stays so all run long. */
	public boolean isFirstOpen() {
		return firstOpen;
	}

	/** Counts main menus made in this run. */
	public void incMainCount() {
		// Kept only in memory, so it starts at 0 every run.
		mainCount++;
	}

	public int getMainCount() {
		return mainCount;
	}
}
