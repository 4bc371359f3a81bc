/*
 * Plays tower level 1 through GameDriver over a save where only the first level is open.
 * enterLevel1 goes from the main menu onto the level, taps past the tutorial and the star-goals
 * warning, and returns the running playground. One test holds a touch on the enemy nearest the
 * screen's centre until the player wins. It then checks the kill count, the coins, and that the
 * stars and the unlock survive a restart. The other test never shoots and checks that the revive
 * offer runs out into a failed result that saves nothing.
 */
package com.misalix.stickboy.newworld.tower;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.misalix.components.ComponentActor;
import com.misalix.components.HitBoxComponent;
import com.misalix.components.SkeletonComponent;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.Settings;
import com.misalix.stickboy.newworld.StickScreen;
import com.misalix.stickboy.newworld.TutorialLayer;
import com.misalix.stickboy.newworld.ui.GameOverUI;
import com.misalix.stickboy.newworld.ui.ReviveUI;
import com.misalix.stickboy.newworld.ui.WarningLayer;
import com.misalix.testing.GameDriver;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Tower level 1 from the program's start through the level map to its result. */
public class TowerLevelTest {

	/** From the main menu into level 1, past the one-time tutorial and the star goals. */
	private static PlaygroundTower enterLevel1(GameDriver d) {
		d.openLevel(1);
		ScreenTower screen = d.untilScreen(ScreenTower.class, 10);
		Group ui = screen.getUi_stage().getRoot();
		d.seconds(1);
		// From this save the tutorial layer must show. The first tap dismisses it, and the
		// star-goals warning that follows needs a second tap.
		assertNotNull(GameDriver.find(ui, a -> a instanceof TutorialLayer));
		d.tap(400, 300);
		d.until("star goals", 2, () -> GameDriver.find(ui, a -> a instanceof WarningLayer) != null);
		d.tap(400, 300);
		d.until("play", 2, () -> GameDriver.find(ui, a -> a instanceof WarningLayer) == null);
		assertFalse(screen.tower.isPaused());
		// Two more frames let the level run past the warning's removal before the playground is
		// handed to the test.
		d.step(2);
		return screen.tower;
	}

	/** The actor of the given type on the level's HUD stage, or null. */
	private static Actor onUi(Class<?> type) {
		// Casts the current screen to ScreenTower, so calling this while another screen is current
		// throws ClassCastException.
		Group ui = ((ScreenTower) StickScreen.tryGet()).getUi_stage().getRoot();
		return GameDriver.find(ui, type::isInstance);
	}

	/**
	 * Reads the animation on track 0 of the tower's skeleton, which the failure test compares with
	 * the die animation; it expects an animation to be set on that track.
	 */
	private static String towerAnimation(PlaygroundTower pg) {
		SkeletonComponent sc = pg.tower.getComponentByType(SkeletonComponent.class);
		return sc.getAnimationState().getCurrent(0).getAnimation().getName();
	}

	@Test
	public void holdingTheGunnerOnEachEnemyClearsTheLevelAndSavesItsStars() {
		// savedAt(2) finishes no level, so only level 1 is open and a win should raise the locked
		// level by exactly one.
		GameDriver d = GameDriver.savedAt(2);
		Settings settings = PlatformDC.get().getSettings();
		int locked = settings.getLockedLv();
		PlaygroundTower pg = enterLevel1(d);
		long coins = settings.getCoin();
		int enemies = pg.enemy_emitter.getTotalEnemyNumber();
		assertTrue(enemies > 0);

		// A finger held down and dragged onto the enemy nearest the tower, lifted when none is
		// on the screen.
		InputProcessor input = Gdx.input.getInputProcessor();
		boolean down = false;
		for (int frame = 0; !pg.isPlayerWin(); frame++) {
			// 60 * 30 frames is 60 s at GameDriver's fixed 30 frames a second.
			assertTrue("no win in 60 s", frame < 60 * 30);
			assertTrue(pg.isAlive());
			ComponentActor target = null;
			for (ComponentActor e : pg.enemies) {
				// Takes the enemy with x strictly between 0 and 800 that lies closest to x = 400.
				// For example, enemies at 350 and 700 are 50 and 300 away, so the one at 350 is
				// chosen.
				if (e.getX() > 0 && e.getX() < 800 && (target == null || Math.abs(e.getX() - 400) < Math.abs(target.getX() - 400))) target = e;
			}
			if (target != null) {
				HitBoxComponent box = target.getComponentByType(HitBoxComponent.class);
				// On the screen and below the HUD.
				int x = Math.round(MathUtils.clamp(target.getX() + box.offX + box.width / 2, 5, 795));
				int y = Math.round(480 - Math.min(430, target.getY() + box.offY + box.height / 2));
				// The first frame with a target presses the finger and later frames drag it, so
				// one touch stays held across enemies.
				if (down) input.touchDragged(x, y, 0);
				else input.touchDown(x, y, 0, 0);
				down = true;
			} else if (down) {
				// With no enemy on the screen the finger is lifted, and the next target presses it
				// again.
				input.touchUp(400, 240, 0, 0);
				down = false;
			}
			d.step(1);
		}
		// Every enemy the emitter planned must have been collected by the time the player wins.
		assertEquals(enemies, pg.collector.getCount());
		assertTrue("kills pay coins", settings.getCoin() > coins);
		// Releases a finger still held at the win, so it does not carry into the result screen.
		if (down) input.touchUp(400, 240, 0, 0);

		d.until("result", 3, () -> onUi(GameOverUI.class) != null);
		GameOverUI result = (GameOverUI) onUi(GameOverUI.class);
		d.seconds(3);
		assertNotNull(result.findActor("btnNext"));
		int stars = settings.getLvStar(1);
		assertTrue(stars > 0);
		assertEquals(locked + 1, settings.getLockedLv());
		// A restart reloads the settings from the preferences, so equal values prove that the
		// stars and the unlock were flushed to disk.
		GameDriver.restart();
		assertEquals(stars, PlatformDC.get().getSettings().getLvStar(1));
		assertEquals(locked + 1, PlatformDC.get().getSettings().getLockedLv());
	}

	@Test
	public void withNoShotTheEnemiesBreakTheTowerAndTheRevivesOfferEndsInFailure() {
		GameDriver d = GameDriver.savedAt(2);
		Settings settings = PlatformDC.get().getSettings();
		int locked = settings.getLockedLv();
		PlaygroundTower pg = enterLevel1(d);
		// The starting health, kept to show it was positive before the enemies wore it to zero.
		int hp = pg.playerBehavior.health.getHp();

		d.until("the tower falls", 60, () -> !pg.isAlive());
		assertTrue(pg.isEnemyWin());
		assertTrue(pg.playerBehavior.health.getHp() <= 0 && hp > 0);
		assertEquals(pg.towerBehavior.getSpineData().s("die"), towerAnimation(pg));

		// The revive offer must appear within 2 s of the fall. Left untouched, its countdown gives
		// way to the result within 12 s.
		d.until("revive offer", 2, () -> onUi(ReviveUI.class) != null);
		d.until("failed result", 12, () -> onUi(GameOverUI.class) != null);
		assertNull(onUi(ReviveUI.class));
		GameOverUI result = (GameOverUI) onUi(GameOverUI.class);
		d.seconds(2);
		assertNotNull(result.findActor("btnShop"));
		assertNull(result.findActor("btnNext"));
		// A failure stores no stars and leaves the locked level where it was.
		assertEquals(0, settings.getLvStar(1));
		assertEquals(locked, settings.getLockedLv());
	}
}
