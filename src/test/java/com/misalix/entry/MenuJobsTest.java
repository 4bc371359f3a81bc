/*
 * Plays the main menu through GameDriver from a saved state. Each test taps screen points, or
 * actors found by their atlas region name. It then checks the effect on Settings, on the
 * preferences file written at flush, and on the numeric host calls recorded in d.calls.
 * menuAfterRestart starts again over the same save to check what lasts. Purchases only take effect
 * when ShopScreen.onSuccess is called, the way billing would report them.
 */
package com.misalix.entry;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.misalix.common.Utils;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.Settings;
import com.misalix.stickboy.newworld.ui.DailyBonusLayer;
import com.misalix.stickboy.newworld.ui.LevelScreen;
import com.misalix.stickboy.newworld.ui.LimitSale;
import com.misalix.stickboy.newworld.ui.SettingUI;
import com.misalix.stickboy.newworld.ui.ShopScreen;
import com.misalix.testing.GameDriver;
import org.junit.Test;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Properties;

import static com.misalix.testing.GameDriver.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The main menu's jobs: shop, coin packs, limited sale, daily bonus, settings, more games and exit. */
public class MenuJobsTest {
	/** Buff ids by name, as Settings counts them. */
	private static final int BOMB = 0, ICE = 1, HEAL = 2, SHIELD = 3, STIMULANT = 4, PORTAL = 5;

	/**
	 * Only ScalableAnchorActor and MyBaseButton actors drawn from an AtlasRegion have a name.
	 * Every other actor gives null and so never matches a region.
	 */
	private static String name(Actor a) {
		TextureRegion r = a instanceof ScalableAnchorActor ? ((ScalableAnchorActor) a).getTextureRegion()
				: a instanceof MyBaseButton ? ((MyBaseButton) a).getTextureRegion() : null;
		return r instanceof AtlasRegion ? ((AtlasRegion) r).name : null;
	}

	/** The first visible actor of the current screen drawn with the named atlas region, or null. */
	private static Actor shown(GameDriver d, String region) {
		// Compares with region.equals, so actors that have no name give false instead of throwing.
		return find(d.screen().getStage().getRoot(), a -> region.equals(name(a)));
	}

	private static Actor shown(GameDriver d, Class<?> type) {
		return find(d.screen().getStage().getRoot(), type::isInstance);
	}

	private static String text(Actor a) {
		return ((TexStringActor) a).getString().toString();
	}

	private static Settings settings() {
		return PlatformDC.get().getSettings();
	}

	private static Preferences prefs() {
		return settings().getPreferences();
	}

	/** What the last flush wrote to the preferences file. */
	private static Properties saved() throws IOException {
		Properties p = new Properties();
		// Reads back what the preferences flush wrote, as a Java properties XML file under the
		// user's home.
		try (InputStream in = new FileInputStream(new File(System.getProperty("user.home"), ".prefs/stickboy"))) {
			p.loadFromXML(in);
		}
		return p;
	}

	/** A later start over the given save, on its main menu. */
	private static GameDriver menuAfterRestart() {
		GameDriver d = GameDriver.restart();
		d.untilScreen(MainMenuScreen.class, 10);
		return d;
	}

	private static GameDriver menu() {
		GameDriver d = GameDriver.savedAt(2);
		d.untilScreen(MainMenuScreen.class, 10);
		return d;
	}

	private static ShopScreen openShop(GameDriver d) {
		d.tap(70, 70);
		ShopScreen shop = d.untilScreen(ShopScreen.class, 2);
		d.seconds(1);
		return shop;
	}

	@Test
	public void theItemTabSellsSixBuffsForCoinsAndSendsToTheCoinTabWhenCoinsAreShort() throws IOException {
		GameDriver d = menu();
		// The saved state starts with 500 coins.
		assertEquals(500, settings().getCoin());
		openShop(d);
		d.tap(264, 401); // the items tab
		for (String buf : new String[] {"Bomb", "Heal", "Ice", "Stimulant", "Shield", "Portal"}) {
			assertNotNull(buf, shown(d, "icon" + buf));
			assertNotNull(buf, shown(d, "btnBuy" + buf));
		}
		// The bomb counter is found by its x position, 48 to the right of 170.
		Actor bombCount = find(d.screen().getStage().getRoot(), a -> a instanceof TexStringActor && a.getX() == 170 + 48);
		assertEquals("0", text(bombCount));

		d.tap(shown(d, "btnBuyBomb"));
		// One bomb costs 400, which takes 500 down to 100. "c" and "b0" below are the stored coin
		// count and bomb count, with buff id 0 being BOMB.
		assertEquals(100, settings().getCoin());
		assertEquals(1, settings().getBufNumber(BOMB));
		assertEquals("1", text(bombCount));
		assertEquals("100", saved().getProperty("c"));
		assertEquals("1", saved().getProperty("b0"));
		// The coin label catches up over time, so the test polls for up to 3 instead of checking
		// once.
		d.until("the coins shown", 3, () -> find(d.screen().getStage().getRoot(),
				a -> a instanceof TexStringActor && "100".equals(text(a))) != null);

		d.tap(shown(d, "info"));
		Actor card = shown(d, "info0");
		assertNotNull(card);
		d.tap(card);
		assertNull(shown(d, "info0"));

		// With 100 coins a heal cannot be bought. The tap leaves coins and heals unchanged and
		// sends the shop to its coin tab, where btnBuyHeal is gone and btnBuyCoin0 is shown.
		d.tap(shown(d, "btnBuyHeal"));
		assertEquals(100, settings().getCoin());
		assertEquals(0, settings().getBufNumber(HEAL));
		assertNull(shown(d, "btnBuyHeal"));
		assertNotNull(shown(d, "btnBuyCoin0"));
	}

	@Test
	public void aCoinPackGoesToBillingAndOnlyAReportedPurchaseGrantsCoinsAndSilencesAds() throws IOException {
		GameDriver d = menu();
		// The title animation calls the host with code 3 before the test goes on.
		d.until("the title animation's ad", 5, () -> d.calls.contains(3));
		openShop(d);
		d.calls.clear();
		d.tap(shown(d, "btnBuyCoin1"));
		// Tapping a coin pack only calls the host with code 9. Coins and ad-free stay as they were
		// until billing reports the purchase.
		assertTrue(d.calls.contains(9));
		d.seconds(1);
		assertEquals(500, settings().getCoin());
		assertFalse(settings().isAdFree());

		// billing reports the purchase, the way MyGoods.onPurchaseSuccess does on Android
		ShopScreen.onSuccess(1);
		// Pack 1 adds 13000 to the 500 coins and makes the game ad-free, which is stored under
		// "wtf".
		assertEquals(13500, settings().getCoin());
		assertTrue(settings().isAdFree());
		assertEquals("13500", saved().getProperty("c"));
		assertEquals("true", saved().getProperty("wtf"));
		d.until("the coins shown", 3, () -> find(d.screen().getStage().getRoot(),
				a -> a instanceof TexStringActor && "13,500".equals(text(a))) != null);

		GameDriver later = menuAfterRestart();
		later.seconds(3);
		// After the restart, back opens the exit dialog and a second back closes it. The tap then
		// goes to the level screen.
		later.back();
		later.seconds(0.5f);
		assertNotNull(shown(later, "exTitle"));
		later.back();
		later.tap(400, 185);
		later.untilScreen(LevelScreen.class, 2);
		// Codes 1, 3 and 4 are the ones PlatformDCTest sees from the feature view, the full ad and
		// the exit ad. Once ad-free, none of them is sent.
		assertFalse(later.calls.contains(1));
		assertFalse(later.calls.contains(3));
		assertFalse(later.calls.contains(4));
	}

	@Test
	public void theSaleButtonCountsDownOnTheMenuAndItsDialogBuysTheBundleThroughBilling() throws IOException {
		GameDriver d = menu();
		assertNotNull(shown(d, "sale"));
		// The countdown label is the first TexStringActor. With most of the sale window left, its
		// hours start with 4.
		assertTrue(text(shown(d, TexStringActor.class)).startsWith("4"));
		d.tap(760, 445);
		d.seconds(0.5f);
		LimitSale sale = (LimitSale) shown(d, LimitSale.class);
		// Which of the two bundles is on offer is read from whichever set of icons is shown.
		int bundle = shown(d, "saleIcon00") != null ? 0 : 1;
		assertNotNull(shown(d, "saleIcon" + bundle + "3"));
		d.calls.clear();
		d.tap(shown(d, "buy"));
		assertTrue(d.calls.contains(9));
		assertEquals(500, settings().getCoin());

		// billing reports the purchase of the bundle shown
		ShopScreen.onSuccess(6 + bundle);
		d.step(1);
		assertNull(sale.getParent());
		assertNull(shown(d, "sale"));
		// The bundle adds 5000 coins to 500 and gives 20 of each of its three buffs.
		assertEquals(5500, settings().getCoin());
		assertTrue(settings().isAdFree());
		int[] bufs = bundle == 0 ? new int[] {HEAL, SHIELD, ICE} : new int[] {BOMB, STIMULANT, PORTAL};
		for (int buf : bufs) assertEquals(20, settings().getBufNumber(buf));
		assertEquals("5500", saved().getProperty("c"));
		assertEquals("true", saved().getProperty("wtf"));
		d.back();
		// With the sale dialog closed, back goes to the exit dialog.
		d.seconds(0.5f);
		assertNotNull(shown(d, "exTitle"));

		assertNull(shown(menuAfterRestart(), "sale"));
	}

	@Test
	public void theSaleButtonGoesWhenItsCountdownEnds() {
		// a sale window that opened 48 hours less 8 seconds ago, while the game loads
		GameDriver d = GameDriver.savedAt(2);
		// The start time is set 8 seconds short of the full window, and these keys are written
		// before the menu comes up so the sale reads them. lsE and BuyLimitCount are set to fixed
		// starting values.
		prefs().putLong("lsS", System.currentTimeMillis() - LimitSale.TIME_IN_SECONDS * 1000L + 8000);
		prefs().putLong("lsE", 1);
		prefs().putInteger("BuyLimitCount", 0);
		d.untilScreen(MainMenuScreen.class, 10);
		// Fewer than 10 seconds remain, so the label reads 00:00:0 followed by a single digit.
		assertTrue(text(shown(d, TexStringActor.class)).startsWith("00:00:0"));
		d.until("the sale's end", 8, () -> shown(d, "sale") == null);
		// The end of the countdown raises BuyLimitCount from 0 to 1, and the button stays gone
		// after a restart.
		assertEquals(1, prefs().getInteger("BuyLimitCount"));
		assertNull(shown(menuAfterRestart(), "sale"));
	}

	@Test
	public void theSevenDaysButtonGivesTodaysRewardOnceAndTheNextOnTheNextServerDay() throws IOException {
		GameDriver d = menu();
		// Removing the stored bonus time makes the bonus claimable on this day.
		prefs().remove(DailyBonusLayer.TAG_BONUS_TIME);
		d.tap(70, 145);
		d.seconds(0.5f);
		assertNotNull(shown(d, DailyBonusLayer.class));
		d.calls.clear();
		d.tap(shown(d, "btnClaim"));
		d.seconds(2);
		assertNull(shown(d, DailyBonusLayer.class));
		// The first day's reward is 3 bombs, and claiming it calls the host with code 21.
		assertEquals(3, settings().getBufNumber(BOMB));
		assertTrue(d.calls.contains(21));
		// The start server time is kept so that a later day can be faked from it.
		long today = PlatformDC.get().getStartServerTime();
		assertEquals("1", saved().getProperty("bonusCount"));
		assertEquals("3", saved().getProperty("b0"));

		d.tap(70, 145);
		d.seconds(0.5f);
		// A second claim on the same day adds nothing, so bombs stay at 3 and portals at 0.
		d.tap(shown(d, "btnClaim"));
		d.seconds(0.5f);
		assertNull(shown(d, DailyBonusLayer.class));
		assertEquals(3, settings().getBufNumber(BOMB));
		assertEquals(0, settings().getBufNumber(PORTAL));

		GameDriver later = menuAfterRestart();
		// the host's server time a day later
		PlatformDC.get().setStartServerTime(today + 24 * 3600);
		later.tap(70, 145);
		later.seconds(0.5f);
		later.tap(shown(later, "btnClaim"));
		later.seconds(2);
		// The next day's reward is 5 portals, and bonusCount goes from 1 to 2.
		assertEquals(5, settings().getBufNumber(PORTAL));
		assertEquals("2", saved().getProperty("bonusCount"));
	}

	@Test
	public void theMenuOffersTheDailyBonusByItselfOnceADay() {
		GameDriver d = GameDriver.savedAt(2);
		prefs().remove(DailyBonusLayer.TAG_BONUS_TIME);
		d.untilScreen(MainMenuScreen.class, 10);
		// With no stored bonus time, the menu opens the daily bonus on its own within 2.
		d.until("the daily bonus", 2, () -> shown(d, DailyBonusLayer.class) != null);
		d.seconds(0.5f);
		d.tap(shown(d, "btnClaim"));
		d.seconds(2);

		GameDriver later = menuAfterRestart();
		later.seconds(2);
		// After today's claim, a restart on the same day does not offer the bonus again.
		assertNull(shown(later, DailyBonusLayer.class));
	}

	private static Music menuMusic() {
		// The third entry of Assets.music_files is the menu's music.
		return Utils.getAssetManager().get(Assets.MUSIC_PREFIX + Assets.music_files[2], Music.class);
	}

	@Test
	public void settingsSwitchMusicSoundAndNotificationsForGoodAndShowTheCredits() throws IOException {
		GameDriver d = menu();
		assertTrue(menuMusic().isPlaying());
		d.tap(70, 220);
		d.seconds(0.5f);
		d.calls.clear();
		d.tap(553, 302); // music
		d.tap(553, 244); // sound
		d.tap(553, 186); // notifications
		// Turning music off stops it at once, and the notifications switch calls the host with
		// code 31.
		assertFalse(menuMusic().isPlaying());
		assertTrue(d.calls.contains(31));
		assertEquals("false", saved().getProperty("musicOn"));
		assertEquals("false", saved().getProperty("soundOn"));
		assertEquals("false", saved().getProperty("notificationOn"));

		d.tap(shown(d, "btnCredits"));
		assertNotNull(shown(d, "creditsTitle"));
		// Back closes only the layer on top. First the credits go, then settings, and neither back
		// opens the exit dialog.
		d.back();
		assertNull(shown(d, "creditsTitle"));
		assertNotNull(shown(d, "settingTitle"));
		d.back();
		assertNull(shown(d, SettingUI.class));
		assertNull(shown(d, "exTitle"));

		GameDriver later = menuAfterRestart();
		assertFalse(settings().isMusicOn());
		assertFalse(settings().isSoundOn());
		assertFalse(settings().isNotificationOn());
		// The switched-off settings are read back after the restart, so the music does not start.
		// Turning music back on starts it again.
		assertFalse(menuMusic().isPlaying());
		later.tap(70, 220);
		later.seconds(0.5f);
		later.tap(553, 302);
		assertTrue(menuMusic().isPlaying());
		assertTrue(settings().isMusicOn());
	}

	@Test
	public void moreAsksForMoreGamesAndBackOpensTheExitDialog() throws Exception {
		GameDriver d = menu();
		MainMenuScreen menu = (MainMenuScreen) d.screen();
		assertNotNull(shown(d, "redhat"));
		d.calls.clear();
		// The more button calls the host with code 8, takes away the redhat marker and saves RM as
		// false.
		d.tap(400, 45);
		assertTrue(d.calls.contains(8));
		assertNull(shown(d, "redhat"));
		assertEquals("false", saved().getProperty("RM"));

		d.back();
		d.seconds(0.5f);
		assertNotNull(shown(d, "exTitle"));
		// Opening the exit dialog calls the host with code 4.
		assertTrue(d.calls.contains(4));
		d.tap(shown(d, "exNo"));
		assertNull(shown(d, "exTitle"));

		d.back();
		d.seconds(0.5f);
		d.calls.clear();
		d.tap(shown(d, "exMore"));
		assertTrue(d.calls.contains(8));
		assertNull(shown(d, "exTitle"));

		d.back();
		d.seconds(0.5f);
		// HeadlessApplication keeps its loop flag private, so it is read by reflection to see that
		// exYes asked the application to stop.
		Field running = HeadlessApplication.class.getDeclaredField("running");
		running.setAccessible(true);
		try {
			d.tap(shown(d, "exYes"));
			d.step(1);
			assertFalse((Boolean) running.get(Gdx.app));
		} finally {
			// The flag is set back in finally, so Gdx.app goes on running for whatever runs next
			// even if the assertion fails.
			running.set(Gdx.app, true);
		}
	}
}
