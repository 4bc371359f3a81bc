/*
 * Drives the screens around the levels from start to finish: the level map and its coin boxes,
 * pause, revive, buffs, endless pages and the win and loss results. start builds a save with the
 * given open levels and stars, restarts over it, and then installs a mock audio. That audio
 * records the file name of each sound played into sounds and reports whether a music is playing.
 * saved() reads the preferences file back from disk, so assertions on its XML entries prove a
 * value was flushed. The static helpers find actors on a screen's stage or HUD stage by type,
 * texture region or text. A shared chain of helpers (enter, die, fail, playToTheEnd) moves a level
 * to each point a test needs.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.headless.mock.audio.MockAudio;
import com.badlogic.gdx.backends.headless.mock.audio.MockSound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.misalix.common.BaseScreen;
import com.misalix.common.Utils;
import com.misalix.common.actor.FontActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MySimpleButton;
import com.misalix.entry.Assets;
import com.misalix.entry.MainMenuScreen;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.Settings;
import com.misalix.stickboy.newworld.CommonScreen;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.StickScreen;
import com.misalix.stickboy.newworld.TransmitGame;
import com.misalix.stickboy.newworld.TutorialLayer;
import com.misalix.stickboy.newworld.airplane.ScreenAir;
import com.misalix.stickboy.newworld.tower.ScreenTower;
import com.misalix.testing.GameDriver;
import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The screens around the levels: the level map, its coin boxes, pause, revive, results, endless and buffs. */
public class ProgressTest {
	/** The sound files played since the game started, in order. */
	final List<String> sounds = new ArrayList<>();

	/**
	 * A start over a save with the levels below lockedLv open and the given stars on levels 1, 2...;
	 * the sounds it plays are recorded.
	 */
	GameDriver start(int lockedLv, int... stars) {
		// The stars are written and flushed before the restart, so the game reads them from the
		// save. For example, start(4, 3, 1) gives level 1 three stars and level 2 one.
		GameDriver.savedAt(lockedLv);
		Settings settings = PlatformDC.get().getSettings();
		for (int i = 0; i < stars.length; i++) settings.updateLvStar(i + 1, stars[i]);
		settings.flush();
		GameDriver d = GameDriver.restart();
		// The audio is replaced after the restart, so only sounds created after this point record
		// their plays.
		Gdx.audio = new MockAudio() {
			@Override
			public Music newMusic(FileHandle file) {
				return new GameDriver.PlayingMusic();
			}

			@Override
			public Sound newSound(FileHandle file) {
				return new MockSound() {
					@Override
					public long play() {
						sounds.add(file.name());
						return 0;
					}
				};
			}
		};
		return d;
	}

	static String sound(int id) {
		return Assets.sound_files[id];
	}

	static String saved() throws Exception {
		// The headless backend stores the "stickboy" preferences as an XML file under .prefs in
		// the user's home; tests search its text for entries such as <entry key="c">1000</entry>.
		return new String(Files.readAllBytes(new File(System.getProperty("user.home"), ".prefs/stickboy").toPath()));
	}

	static Settings settings() {
		return PlatformDC.get().getSettings();
	}

	static Group root(BaseScreen s) {
		return s.getStage().getRoot();
	}

	static TexStringActor text(Group root, String s) {
		return (TexStringActor) GameDriver.find(root, a -> a instanceof TexStringActor && s.equals(((TexStringActor) a).getString().toString()));
	}

	static boolean shows(Group root, String region, String atlas) {
		// The region must exist in the atlas. It is then compared by identity with what each
		// ScalableAnchorActor draws, so it has to be the same cached region the game used.
		TextureAtlas.AtlasRegion r = Utils.load_get(atlas).findRegion(region);
		assertNotNull(region, r);
		return GameDriver.find(root, a -> a instanceof ScalableAnchorActor && ((ScalableAnchorActor) a).getTextureRegion() == r) != null;
	}

	/** A finger pressed at x0, moved to x1 in the given number of frames, then held still and lifted. */
	static void drag(GameDriver d, float x0, float x1, int frames, long millis, int still) throws Exception {
		InputProcessor p = Gdx.input.getInputProcessor();
		p.touchDown((int) x0, 240, 0, 0);
		d.step(1);
		for (int i = 1; i <= frames; i++) {
			// The real sleeps spread the move over millis of clock time as well as over frames.
			// The tests use this for a slow drag (40 frames over 400 ms) and a fling (3 frames
			// over 60 ms).
			Thread.sleep(millis / frames);
			p.touchDragged(Math.round(x0 + (x1 - x0) * i / frames), 240, 0);
			d.step(1);
		}
		for (int i = 0; i < still; i++) {
			p.touchDragged((int) x1, 240, 0);
			d.step(1);
		}
		p.touchUp((int) x1, 240, 0, 0);
		// Four seconds let the map finish sliding and settle before the caller reads its position.
		d.seconds(4);
	}

	static MapLayer4 map(LevelScreen s) {
		return s.layer;
	}

	static int centred(MapLayer4 map) {
		// Turns the map's offset into the centred level's number. An x of -2 * lv_dx gives level
		// 3, and an x of 0 gives level 1.
		return Math.round(-map.getX() / MapLayer4.lv_dx) + 1;
	}

	static MapLayer4.LevelGroup level(MapLayer4 map, int glv) {
		// Relies on the map's children being the level groups in level order, with level glv at
		// index glv - 1.
		return (MapLayer4.LevelGroup) map.getChildren().get(glv - 1);
	}

	@Test
	public void levelMapSlidesShowsProgressAndOpensTheCentredUnlockedLevel() throws Exception {
		GameDriver d = start(4, 3, 1);
		d.untilScreen(MainMenuScreen.class, 10);
		d.tap(400, 185);
		LevelScreen ls = d.untilScreen(LevelScreen.class, 2);
		MapLayer4 map = map(ls);
		d.seconds(1);
		// The map opens centred on level 3, the highest of the open levels 1 to 3.
		assertEquals(3, centred(map));
		// The star total is 4, the 3 + 1 stars the save was given.
		assertNotNull(text(root(ls), "4/270"));
		assertNotNull(text(root(ls), "500"));
		assertTrue(shows(level(map, 1), "lvIconOT", "lvNormal.atlas"));
		assertTrue(shows(level(map, 1), "lvStar3", "lvNormal.atlas"));
		assertTrue(shows(level(map, 2), "lvStar1", "lvNormal.atlas"));
		assertTrue(shows(level(map, 4), "lvIconXS", "lvNormal.atlas"));
		assertFalse(shows(level(map, 4), "lvStar0", "lvNormal.atlas"));

		// a slow drag by two levels' width, then a tap on the centred locked level only sounds
		drag(d, 400, 120, 40, 400, 35);
		assertEquals(5, centred(map));
		sounds.clear();
		d.tap(400, 240);
		d.seconds(1);
		assertEquals(List.of(sound(3)), sounds);
		assertSame(ls, d.screen());

		// a fling to the right goes far and stops at the first level
		drag(d, 300, 500, 3, 60, 0);
		assertEquals(1, centred(map));

		// After going back to the menu and in again, the map is still at level 1, and a tap on the
		// centre starts that level through the loading screen.
		d.back();
		d.untilScreen(MainMenuScreen.class, 2);
		d.tap(400, 185);
		map = map(d.untilScreen(LevelScreen.class, 2));
		d.seconds(1);
		assertEquals(1, centred(map));
		d.tap(400, 240);
		d.untilScreen(TransmitGame.class, 2);
		d.untilScreen(ScreenTower.class, 10);
	}

	@Test
	public void aCoinBoxOpensOncePaysFiveHundredAndStaysOpen() throws Exception {
		GameDriver d = start(7);
		d.untilScreen(MainMenuScreen.class, 10);
		d.tap(400, 185);
		LevelScreen ls = d.untilScreen(LevelScreen.class, 2);
		MapLayer4 map = map(ls);
		d.seconds(1);
		// A tap left of the centre slides the map one level back, from 6 to 5, the level that
		// holds this box.
		d.tap(260, 240);
		d.seconds(1);
		assertEquals(5, centred(map));
		assertTrue(shows(level(map, 10), "xbx1", "lvNormal.atlas"));
		Actor box = GameDriver.find(level(map, 5), a -> a instanceof MySimpleButton);
		// The tap point is the button's left edge at half its height, turned into stage
		// coordinates, which are what tap expects (y up).
		Vector2 at = box.localToStageCoordinates(new Vector2(0, box.getHeight() / 2));
		d.tap(at.x, at.y);
		d.seconds(2);
		assertEquals(1000, settings().getCoin());
		assertNotNull(text(root(ls), "1,000"));
		assertTrue(saved().contains("<entry key=\"cb5\">true</entry>"));
		assertTrue(saved().contains("<entry key=\"c\">1000</entry>"));
		// A second tap on the opened box pays nothing more.
		d.tap(at.x, at.y);
		d.seconds(2);
		assertEquals(1000, settings().getCoin());

		d = GameDriver.restart();
		d.untilScreen(MainMenuScreen.class, 10);
		d.tap(400, 185);
		map = map(d.untilScreen(LevelScreen.class, 2));
		// After a restart the box is drawn with its opened region and no longer has a button.
		assertTrue(shows(level(map, 5), "xbx3", "lvNormal.atlas"));
		assertNull(GameDriver.find(level(map, 5), a -> a instanceof MySimpleButton));
	}

	static Group ui(GameDriver d) {
		return ((StickScreen) d.screen()).getUi_stage().getRoot();
	}

	static <T extends Actor> T find(GameDriver d, Class<T> type) {
		return type.cast(GameDriver.find(ui(d), type::isInstance));
	}

	static String str(Actor fontActor) {
		// Reads FontActor's private str field by reflection; a failed lookup becomes a test
		// failure.
		try {
			Field f = FontActor.class.getDeclaredField("str");
			f.setAccessible(true);
			return f.get(fontActor).toString();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static Actor fontText(Group root, String s) {
		return GameDriver.find(root, a -> a instanceof FontActor && s.equals(str(a)));
	}

	/** From the menu into the level: its tutorial skipped (if it shows), its star goals dismissed by a tap. */
	static CommonScreen enter(GameDriver d, int glv) {
		d.openLevel(glv);
		CommonScreen s = d.untilScreen(CommonScreen.class, 10);
		d.seconds(1);
		// The tutorial is skipped by a tap near the top right of the 800x480 stage. Later entries
		// of the same save may not show it at all.
		if (find(d, TutorialLayer.class) != null) d.tap(730, 400);
		d.until("the star goals", 2, () -> find(d, WarningLayer.class) != null);
		d.seconds(1);
		d.tap(400, 300);
		d.until("play", 3, () -> find(d, WarningLayer.class) == null);
		return s;
	}

	static Music music(int i) {
		// Fetches the same Music instance the game loaded, a PlayingMusic, so isPlaying reflects
		// the game's own play and pause calls.
		return Utils.getAssetManager().get(Assets.MUSIC_PREFIX + Assets.music_files[i], Music.class);
	}

	@Test
	public void pauseShowsTheStarGoalsSavesAndResumesRetriesOrGoesToTheMap() throws Exception {
		GameDriver d = start(2);
		CommonScreen level = enter(d, 1);
		assertTrue(music(0).isPlaying());
		// Seven coins are added just before pausing. Seeing 507 in the file shows that pausing
		// flushed the settings over the save's 500 coins.
		settings().addCoin(7);
		d.tap(SceneUI.PAUSE_X, SceneUI.Y0);
		d.seconds(1);
		PauseUI pause = find(d, PauseUI.class);
		assertNotNull(fontText(pause, "LEVEL  1"));
		assertNotNull(fontText(pause, "complete mission"));
		assertEquals(3, level.getStarEvaluateData().getEvaluatorNumber());
		assertTrue(saved().contains("<entry key=\"c\">507</entry>"));
		assertFalse(music(0).isPlaying());

		// (512, 87) is the resume button. Later in this test the back key opens and closes the
		// pause panel, (400, 87) retries, and (288, 87) goes to the map.
		d.tap(512, 87);
		d.seconds(1);
		assertNull(find(d, PauseUI.class));
		assertTrue(music(0).isPlaying());

		d.back();
		d.seconds(1);
		assertNotNull(find(d, PauseUI.class));
		d.back();
		d.seconds(1);
		assertNull(find(d, PauseUI.class));

		d.tap(SceneUI.PAUSE_X, SceneUI.Y0);
		d.seconds(1);
		d.tap(400, 87);
		d.until("a new start", 2, () -> d.screen() != level);
		assertTrue(d.screen() instanceof ScreenTower);
		// Retrying disposes the old level after the new one has started, and the shared background
		// atlas must still be loaded.
		assertTrue("the old level's dispose left the new one its background", Utils.getAssetManager().isLoaded("bgTower.atlas"));
		d.until("the star goals", 2, () -> find(d, WarningLayer.class) != null);

		d.seconds(5);
		d.tap(SceneUI.PAUSE_X, SceneUI.Y0);
		d.seconds(1);
		d.tap(288, 87);
		assertEquals(1, centred(map(d.untilScreen(LevelScreen.class, 2))));
	}

	/** Waits, without shooting, until the enemies have worn the tower down. */
	static ReviveUI die(GameDriver d) {
		// Up to 60 s of game time is allowed for the enemies to break the tower without any shot.
		d.until("death", 60, () -> find(d, ReviveUI.class) != null);
		return find(d, ReviveUI.class);
	}

	@Test
	public void reviveCountsDownPaysForFullHealthOrOpensTheShopThenFails() throws Exception {
		GameDriver d = start(2);
		// The save's 500 coins plus 1000 make 1500, and the paid revive leaves 500, so a second
		// revive cannot be paid.
		settings().addCoin(1000);
		settings().flush();
		CommonScreen level = enter(d, 1);
		ReviveUI revive = die(d);
		assertEquals(0, find(d, SceneUI.class).bar.getDestPercent(), 0);
		d.step(2);
		// The countdown starts at 10; 3.5 s later it shows 7.
		assertNotNull(text(revive, "10"));
		d.seconds(3.5f);
		assertNotNull(text(revive, "7"));
		d.tap(400, 158);
		d.seconds(1);
		assertNull(find(d, ReviveUI.class));
		assertEquals(500, settings().getCoin());
		assertTrue(saved().contains("<entry key=\"c\">500</entry>"));
		// The health bar goes from 0 at death to 1 after the revive, which is full health.
		assertEquals(1, find(d, SceneUI.class).bar.getDestPercent(), 0);

		revive = die(d);
		d.seconds(1);
		// With 500 coins, the same revive button opens the shop instead.
		d.tap(400, 158);
		d.untilScreen(ShopScreen.class, 2);
		d.back();
		d.until("back in the level", 2, () -> d.screen() == level);
		// Coming back from the shop finds the same revive panel, and no coins were spent; its
		// countdown then runs out into the result.
		assertSame(revive, find(d, ReviveUI.class));
		assertEquals(500, settings().getCoin());
		d.seconds(11);
		assertNull(find(d, ReviveUI.class));
		assertNotNull(find(d, GameOverUI.class));
	}

	static BufObject buf(GameDriver d, int id) {
		// Finds a buff by id on the HUD's buff layer, or returns null if none has that id.
		for (BufObject b : find(d, BufLayer.class).bufObjects) if (b.id == id) return b;
		return null;
	}

	@Test
	public void aBuffWithItemsLeftIsUsedAndCoolsDownWithNoneLeftItOpensTheItemShop() throws Exception {
		GameDriver d = start(2);
		settings().addBuf(Const.BUF_ID_BOMB, 2);
		settings().flush();
		CommonScreen level = enter(d, 1);
		BufObject bomb = buf(d, Const.BUF_ID_BOMB);
		d.tap(bomb.button);
		d.seconds(1);
		// One of the two bombs is used, and the count left is written to the preferences under b0.
		assertEquals(1, settings().getBufNumber(Const.BUF_ID_BOMB));
		assertEquals(1, Gdx.app.getPreferences("stickboy").getInteger("b0"));
		assertTrue(sounds.contains(sound(40)));
		assertFalse(bomb.mayTake());
		// A tap while the bomb is cooling uses nothing.
		d.tap(bomb.button);
		d.seconds(5);
		assertEquals(1, settings().getBufNumber(Const.BUF_ID_BOMB));
		// About 6 s have passed since the first use (1 s, a tap's frames, then 5 s), which the
		// test expects to read as 6/15 of the cooling.
		assertEquals(6f / 15, bomb.getCoolingPercent(), 0.05f);

		// Healing has no items left in this save, so its button opens the shop on the tab at index
		// 2.
		d.tap(buf(d, Const.BUF_ID_HEAL).button);
		ShopScreen shop = d.untilScreen(ShopScreen.class, 2);
		assertSame(shop.tabs.get(2), shop.current);
		d.back();
		d.until("back in the level", 2, () -> d.screen() == level);
		assertNull(find(d, ReviveUI.class));
	}

	@Test
	public void endlessPagesOpenByStarsAndTheRunsScoreBecomesThePagesBest() throws Exception {
		// Levels 1 and 2 are open and the save has 3 + 2 = 5 stars, too few for any page past the
		// first.
		GameDriver d = start(3, 3, 2);
		settings().addBuf(Const.BUF_ID_BOMB, 20);
		settings().flush();
		d.untilScreen(MainMenuScreen.class, 10);
		d.tap(400, 115);
		EndlessLevelEntry2 e = d.untilScreen(EndlessLevelEntry2.class, 2);
		d.seconds(1);
		assertEquals(6, e.pages.length);
		assertNotNull(fontText(e.pages[0], "0"));
		assertNotNull(fontText(e.pages[1], "GET 10 STARS"));
		assertNotNull(fontText(e.pages[5], "GET 50 STARS"));
		// Swiping right to page 1, which needs 10 stars, means a centre tap there only plays sound
		// 3. Going back to page 0 and tapping starts the run.
		d.tap(540, 240);
		d.seconds(1);
		sounds.clear();
		d.tap(400, 240);
		d.seconds(1);
		assertEquals(List.of(sound(3)), sounds);
		assertSame(e, d.screen());
		d.tap(260, 240);
		d.seconds(1);
		d.tap(400, 240);
		d.untilScreen(TransmitGame.class, 2);
		CommonScreen level = d.untilScreen(ScreenTower.class, 10);
		d.seconds(1);
		if (find(d, TutorialLayer.class) != null) d.tap(730, 400);
		d.until("play", 10, () -> find(d, WarningLayer.class) == null);

		// the bombs kill what comes, then the tower falls
		for (int i = 0; i < 10; i++) {
			d.tap(buf(d, Const.BUF_ID_BOMB).button);
			d.seconds(2.5f);
		}
		d.tap(SceneUI.PAUSE_X, SceneUI.Y0);
		d.seconds(1);
		PauseUI pause = find(d, PauseUI.class);
		String score = pause.bundle.get("eScore", "0");
		assertTrue(Integer.parseInt(score) > 0);
		int shown = 0;
		for (Actor a : pause.getChildren()) if (a instanceof FontActor && score.equals(str(a))) shown++;
		// The pause panel shows the run's score twice, as the score and as the best, since this
		// run is the first on the page.
		assertEquals("score and best", 2, shown);
		d.tap(512, 87);
		d.seconds(1);

		die(d);
		d.seconds(1);
		// A tap at (555, 300) on the revive panel leads to the result without waiting out the
		// countdown.
		d.tap(555, 300);
		d.seconds(2);
		GameOverUI over = find(d, GameOverUI.class);
		String best = String.valueOf(settings().getHighScore(0));
		assertTrue(Integer.parseInt(best) >= Integer.parseInt(score));
		assertNotNull(fontText(over, best));
		assertTrue(saved().contains("<entry key=\"hs0\">" + best + "</entry>"));
		// (288, 89.5) returns to the endless entry, where page 0 now shows the new best.
		d.tap(288, 89.5f);
		e = d.untilScreen(EndlessLevelEntry2.class, 2);
		assertNotNull(fontText(e.pages[0], best));
		d.back();
		d.untilScreen(MainMenuScreen.class, 2);
	}

	/** Dies in the level and lets the revive's countdown run out. */
	static GameOverUI fail(GameDriver d) {
		die(d);
		// Twelve seconds cover the revive's 10 s countdown.
		d.until("the result", 12, () -> find(d, GameOverUI.class) != null);
		d.seconds(3);
		return find(d, GameOverUI.class);
	}

	@Test
	public void aLossOffersMenuRetryAndTheShopWithItsGuideAfterTheFirstLossOnly() throws Exception {
		GameDriver d = start(2);
		CommonScreen level = enter(d, 1);
		GameOverUI over = fail(d);
		assertNotNull(fontText(over, "LEVEL  1"));
		assertNotNull(over.findActor("btnShop"));
		GuideLayer guide = find(d, GuideLayer.class);
		assertNotNull(guide);
		// The first loss shows the shop guide and saves the sh flag; a level that was lost adds no
		// stars and opens nothing.
		assertTrue(saved().contains("<entry key=\"sh\">true</entry>"));
		assertEquals(2, settings().getLockedLv());
		assertEquals(0, settings().getLvStar(1));
		d.tap(GameDriver.find(guide, a -> a instanceof MyBaseButton));
		ShopScreen shop = d.untilScreen(ShopScreen.class, 2);
		assertSame(shop.tabs.get(2), shop.current);
		d.back();
		d.until("back at the result", 2, () -> d.screen() == level);

		// (400, 89.5) retries the level. The tap at (400, 300) dismisses the star goals of the new
		// start.
		d.tap(400, 89.5f);
		d.untilScreen(TransmitGame.class, 2);
		CommonScreen again = d.untilScreen(ScreenTower.class, 10);
		d.tap(400, 300);
		over = fail(d);
		d.seconds(2);
		// The second loss shows no guide, so (512, 89.5) opens the shop directly; (288, 89.5)
		// leads back to the map at level 1.
		assertNull(find(d, GuideLayer.class));
		d.tap(512, 89.5f);
		shop = d.untilScreen(ShopScreen.class, 2);
		assertSame(shop.tabs.get(2), shop.current);
		d.back();
		d.until("back at the result", 2, () -> d.screen() == again);
		d.tap(288, 89.5f);
		assertEquals(1, centred(map(d.untilScreen(LevelScreen.class, 2))));
	}

	/**
	 * Plays the level to its result with the game's own means: each buff as soon as it has cooled
	 * down, and a paid revive when the tower falls.
	 */
	static GameOverUI playToTheEnd(GameDriver d) {
		// 240 rounds of 0.5 s give the level up to 120 s. A fallen tower is revived after 1 s, and
		// no buff is tapped while the revive panel shows.
		for (int i = 0; i < 240 && find(d, GameOverUI.class) == null; i++) {
			if (find(d, ReviveUI.class) != null) {
				d.seconds(1);
				d.tap(400, 158);
			}
			// Iterates over an array copy of the buff list rather than the list itself.
			for (BufObject b : find(d, BufLayer.class).bufObjects.toArray(BufObject.class)) {
				if (b.mayTake() && find(d, ReviveUI.class) == null) d.tap(b.button);
			}
			d.seconds(0.5f);
		}
		return find(d, GameOverUI.class);
	}

	@Test
	public void aWinSavesTheBestStarsUnlocksPaysTheBonusAndLeadsOn() throws Exception {
		// Levels 1 to 7 are open, levels 1 to 3 have one star each, and every buff and coin is
		// plentiful so the level can be won.
		GameDriver d = start(8, 1, 1, 1);
		for (int id = 0; id < Const.BUF_NUM; id++) settings().addBuf(id, 20);
		settings().addCoin(10000);
		settings().flush();
		enter(d, 7);
		GameOverUI over = playToTheEnd(d);
		long coins = settings().getCoin();
		// the result saves the stars once its panel is built, 1.2 s after it shows
		d.seconds(1.5f);
		int stars = settings().getLvStar(7);
		assertTrue(stars > 0);
		assertEquals(9, settings().getLockedLv());
		assertTrue(saved().contains("<entry key=\"s7\">" + stars + "</entry>"));
		assertTrue(saved().contains("<entry key=\"l\">9</entry>"));
		assertNotNull(fontText(over, "LEVEL  7"));
		d.seconds(3);
		// The coins paid after the result are 100 per star. For example, 3 stars on a first win
		// add 300.
		assertEquals(coins + 100 * stars, settings().getCoin());
		assertNotNull(find(d, UnlockPanel.class));
		RateUI rate = find(d, RateUI.class);
		assertNotNull(rate);
		d.tap(GameDriver.find(rate, a -> a instanceof MySimpleButton));
		d.seconds(1);
		assertNull(rate.getStage());
		// Tapping the rate panel's button removes it and saves both the rat flag and the lei
		// count.
		assertTrue(saved().contains("<entry key=\"rat\">true</entry>"));
		assertTrue(saved().contains("<entry key=\"lei\">1</entry>"));

		d.tap(288, 89.5f);
		MapLayer4 map = map(d.untilScreen(LevelScreen.class, 2));
		d.seconds(1);
		// The map returns centred on level 8, the newly opened one; a tap to the left brings level
		// 7 back to the centre.
		assertEquals(8, centred(map));
		d.tap(260, 240);
		d.seconds(1);
		d.tap(400, 240);
		d.untilScreen(TransmitGame.class, 2);
		d.untilScreen(ScreenTower.class, 10);
		d.until("play", 10, () -> find(d, WarningLayer.class) == null);
		over = playToTheEnd(d);
		coins = settings().getCoin();
		d.seconds(4);
		assertNull(find(d, UnlockPanel.class));
		assertNull(find(d, RateUI.class));
		assertTrue(settings().getLvStar(7) >= stars);
		// The replay pays 100 only for each star above the earlier best. A best of 2 raised to 3
		// adds 100, and an equal result adds nothing.
		assertEquals(coins + 100 * (settings().getLvStar(7) - stars), settings().getCoin());
		d.back();
		d.seconds(1);
		assertSame(over, find(d, GameOverUI.class));
		// The calls made from here on must include host call 3 when Next leads on to the airplane
		// level.
		int calls = d.calls.size();
		d.tap(512, 89.5f);
		d.untilScreen(TransmitGame.class, 2);
		assertTrue(d.calls.subList(calls, d.calls.size()).contains(3));
		d.untilScreen(ScreenAir.class, 10);
	}
}
