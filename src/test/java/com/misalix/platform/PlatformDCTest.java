/*
 * Runs PlatformDC's start several times inside one test, each time with a new HeadlessApplication
 * and BaseGame. Preferences are kept in a directory unique to this test instance, so a second
 * start reads what the first one flushed. Gdx.files is wrapped so that internal paths resolve
 * under platformtest/. tearDown deletes that directory and puts back the Gdx globals taken when
 * the instance was built. The tests cover settings that last across starts, CSV rows, skeletons
 * cached off the GL thread, and host ad calls after ad-free.
 */
package com.misalix.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Skin;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.esotericsoftware.spine.ext.DoomyAttachmentLoader;
import com.misalix.common.BaseGame;
import com.misalix.common.Utils;
import com.misalix.stickboy.data.CSV_center;
import com.misalix.stickboy.data.GlvObj;
import com.misalix.stickboy.newworld.SpineData;
import com.misalix.testing.NullGL;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/**
 * PlatformDC's start (init, then init2 on the GL thread) over the headless backend, with the
 * small tables and skeletons under src/test/resources/platformtest in place of the game's files.
 */
public class PlatformDCTest {
	/** Preferences go here, under the user's home, and are deleted after each test. */
	final String prefsDir = ".prefs-platformtest-" + System.nanoTime() + "/";

	/** One run of the game: a new application, a new PlatformDC for host, init2. */
	PlatformDC start(Platform host) {
		HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
		config.updatesPerSecond = -1;
		config.preferencesDirectory = prefsDir;
		// The new application replaces the Gdx globals, which is why they are put back after each
		// test.
		new HeadlessApplication(new ApplicationAdapter() {
		}, config);
		NullGL.install();
		final Files real = Gdx.files;
		// Only internal() is redirected with the platformtest/ prefix. Every other Files method is
		// passed to the real instance by reflection.
		Gdx.files = (Files) Proxy.newProxyInstance(Files.class.getClassLoader(), new Class<?>[] {Files.class},
				(proxy, m, args) -> m.getName().equals("internal")
						? real.internal("platformtest/" + args[0]) : m.invoke(real, args));
		new BaseGame() {
		}.create();
		// PlatformDC is initialised only after a BaseGame has been created. The PlatformDC that
		// init2 returns holds the host given to start, and null means no host.
		PlatformDC.init(host);
		PlatformDC.get().init2();
		return PlatformDC.get();
	}

	/**
	 * JUnit builds the instance before the test runs, so these are the globals from before start()
	 * replaced them.
	 */
	final Object[] globals = {Gdx.app, Gdx.files, Gdx.graphics, Gdx.gl, Gdx.gl20, Gdx.input, Gdx.audio, Gdx.net};

	/** Deletes the preferences and puts back the Gdx globals for the tests that follow. */
	@After
	public void tearDown() {
		// preferencesDirectory is resolved under the user's home, the same root as external paths,
		// so this removes the saved preferences.
		Gdx.files.external(prefsDir).deleteDirectory();
		Gdx.app = (Application) globals[0];
		Gdx.files = (Files) globals[1];
		Gdx.graphics = (Graphics) globals[2];
		Gdx.gl = (GL20) globals[3];
		Gdx.gl20 = (GL20) globals[4];
		Gdx.input = (Input) globals[5];
		Gdx.audio = (Audio) globals[6];
		Gdx.net = (Net) globals[7];
	}

	@Test
	public void settingsKeepProgressAcrossARestart() {
		Settings s = start(null).getSettings();
		assertTrue(PlatformDC.get().isFirstOpen());
		// A fresh save starts with 500 coins.
		assertEquals(500, s.getCoin());
		s.addCoin(250);
		s.updateLvStar(1, 3);
		s.finish(1);
		s.setMusic(false);
		s.setSound(false);
		s.tryFirstOpen(true);
		// The first run stays the first run until it ends.
		assertTrue(PlatformDC.get().isFirstOpen());
		// Only flushed values reach the second start, which reuses the same prefsDir.
		s.flush();

		s = start(null).getSettings();
		// 500 + 250 = 750. After finishing level 1, getLockedLv reads 3.
		assertEquals(750, s.getCoin());
		assertEquals(3, s.getLvStar(1));
		assertEquals(3, s.getLockedLv());
		assertFalse(s.isMusicOn());
		assertFalse(s.isSoundOn());
		// Notifications were never switched, so they keep their default of on.
		assertTrue(s.isNotificationOn());
		// The first open recorded by tryFirstOpen(true) makes the restart no longer the first.
		assertFalse(PlatformDC.get().isFirstOpen());
	}

	@Test
	public void csvTablesLoadIntoTheRowClasses() {
		CSV_center csv = start(null).csv();

		SpineData finger = csv.getSpineData("finger");
		assertEquals("ui.atlas", finger.spineAtlas());
		// An unset skin name gives null, as does a key that the row does not have.
		assertNull(finger.skinName());
		assertEquals("fingerTap", finger.s("tap"));
		assertNull(finger.s("walk"));
		assertEquals("red", csv.getSpineData("EEMain").skinName());
		// The test table has two spine rows, finger and EEMain.
		assertEquals(2, csv.getSpineDataList().size());

		assertEquals(40, csv.getCharData("pTower").hit_width);
		assertEquals("gun", csv.getCharData("pTower").getString("emitSlot", null));
		assertEquals(12, csv.getBulletConfig("bullet0").getHeight());
		assertEquals(2, csv.getGlvLen());
		// The second level row has the AIR type and names its environment file.
		assertEquals(GlvObj.LevelTypeName.AIR, csv.getGlvObj(2).getType());
		assertEquals("box1.json", csv.getGlvObj(2).getString("env", null));
		assertEquals(3, csv.getBundleData(0).getInt("hp", 0));
	}

	@Test
	public void aSkeletonCachedFromABackgroundThreadIsTheOneGetSkeletonDataReturns() throws Exception {
		final PlatformDC dc = start(null);
		final SpineData finger = dc.csv().getSpineData("finger");
		final List<RegionAttachment> made = new ArrayList<>();
		// The loader records every region attachment it makes, so the test can check which
		// instances end up in the cached skeleton.
		Thread worker = new Thread(() -> dc.cacheSkeletonData(finger, new DoomyAttachmentLoader(new TextureRegion()) {
			@Override
			public RegionAttachment newRegionAttachment(Skin skin, String name, String path) {
				RegionAttachment a = super.newRegionAttachment(skin, name, path);
				made.add(a);
				return a;
			}
		}));
		worker.start();
		// join makes sure caching has finished before the GL thread reads the data.
		worker.join();

		SkeletonData data = dc.getSkeletonData(finger, true);
		RegionAttachment dot = (RegionAttachment) data.getDefaultSkin().getAttachment(0, "dot");
		// The attachment returned is the one made on the worker thread, not a rebuilt one.
		assertSame(made.get(0), dot);
		// Bound to the atlas of the row in place of the placeholder.
		assertSame(Utils.getTextureAtlas("ui.atlas").findRegion("dot"), dot.getRegion());
		// Asking without rebinding returns the same cached SkeletonData.
		assertSame(data, dc.getSkeletonData(finger, false));

		// A reloaded atlas is a new one: the same skeleton takes its regions.
		Utils.unload("ui.atlas");
		// Rebinding after unload keeps the same SkeletonData but points its attachments at regions
		// of the reloaded atlas.
		assertSame(data, dc.getSkeletonData(finger, true));
		assertSame(Utils.getTextureAtlas("ui.atlas").findRegion("dot"), dot.getRegion());
	}

	@Test
	public void adCallsStaySilentOnceAdFree() {
		final List<Integer> calls = new ArrayList<>();
		// The host records only the code of each call and ignores its data.
		Settings s = start((what, data) -> calls.add(what)).getSettings();
		PlatformUtils.showFeatureView();
		PlatformUtils.showFullAd();
		PlatformUtils.showFullExitAd();
		assertEquals(List.of(1, 3, 4), calls);

		calls.clear();
		s.adFree();
		PlatformUtils.showFeatureView();
		PlatformUtils.showFullAd();
		PlatformUtils.showFullExitAd();
		PlatformUtils.forceCloseAd();
		// After adFree, these four calls send just the two codes 2 and 5 to the host, and codes 1,
		// 3 and 4 no longer appear.
		assertEquals(List.of(2, 5), calls);
	}
}
