/*
 * Plays glv 4 from a save whose locked level is 5: it steers and drops bombs at nearby subs for a
 * win, or idles until the timer runs out. enterLevel4 skips the tutorial and closes the star
 * goals, shown finds UI actors, and hold presses a point in y-up coordinates. resultAnimation
 * reads the result's star skeleton animation, and spentTorpedoIcons counts bullet icons showing
 * the subIcon2 region. Saved stars and the locked level are checked after GameDriver.restart in
 * the win, and directly in the loss.
 */
package com.misalix.stickboy.newworld.submarine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.esotericsoftware.spine.AnimationState;
import com.misalix.common.Utils;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.components.ComponentActor;
import com.misalix.components.SkeletonComponent;
import com.misalix.components.Subsystem;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.Settings;
import com.misalix.stickboy.newworld.TutorialLayer;
import com.misalix.stickboy.newworld.ui.GameOverUI;
import com.misalix.stickboy.newworld.ui.ReviveUI;
import com.misalix.stickboy.newworld.ui.SceneUI;
import com.misalix.stickboy.newworld.ui.WarningLayer;
import com.misalix.testing.GameDriver;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A submarine level (glv 4) from the program's start to its result: a win and a loss. */
public class SubmarineLevelTest {

	/**
	 * From the main menu through the level map into glv 4: the one-time tutorial (skipped), the
	 * star goals (closed with a tap), then play.
	 */
	private static ScreenSubmarine enterLevel4(GameDriver d) {
		d.openLevel(4);
		ScreenSubmarine screen = d.untilScreen(ScreenSubmarine.class, 10);
		Group ui = screen.getUi_stage().getRoot();
		assertNotNull(GameDriver.find(ui, a -> a instanceof TutorialLayer));
		assertTrue(screen.getPg().paused);
		// In the same tap, the tutorial closes and the star goals appear, with no wait.
		d.tap(730, 400); // skip
		assertNull(GameDriver.find(ui, a -> a instanceof TutorialLayer));
		assertNotNull(GameDriver.find(ui, a -> a instanceof WarningLayer));
		d.seconds(1);
		// Play stays paused while the star goals show.
		assertTrue(screen.getPg().paused);
		d.tap(400, 240);
		d.until("play", 2, () -> !screen.getPg().paused);
		return screen;
	}

	private static <T extends Actor> T shown(ScreenSubmarine screen, Class<T> type) {
		return type.cast(GameDriver.find(screen.getUi_stage().getRoot(), type::isInstance));
	}

	/** The animation the result screen's star skeleton plays. */
	private static String resultAnimation(GameOverUI result) {
		// The star skeleton is the first ComponentActor under the result whose render component is
		// a SkeletonComponent.
		Actor stars = GameDriver.find(result, a -> a instanceof ComponentActor
				&& ((ComponentActor) a).getComponent(Subsystem.RENDER) instanceof SkeletonComponent);
		AnimationState state = ((SkeletonComponent) ((ComponentActor) stars).getComponent(Subsystem.RENDER)).getAnimationState();
		return state.getCurrent(0).getAnimation().getName();
	}

	private static int spentTorpedoIcons(ScreenSubmarine screen) {
		ScalableAnchorActor[] icons = screen.getUi().getObject(SceneUI.TAG_SUB_BULLETS, ScalableAnchorActor[].class);
		int spent = 0;
		for (ScalableAnchorActor icon : icons) {
			// Compares by identity against the region from the atlas.
			if (icon.getTextureRegion() == Utils.load_get("submarine.atlas").findRegion("subIcon2")) spent++;
		}
		return spent;
	}

	/** Holds a touch at a point of the screen (y up) for the given seconds. */
	private static void hold(GameDriver d, float x, float y, float seconds) {
		InputProcessor input = Gdx.input.getInputProcessor();
		input.touchDown(Math.round(x), Math.round(480 - y), 0, 0);
		d.seconds(seconds);
		input.touchUp(Math.round(x), Math.round(480 - y), 0, 0);
		d.step(1);
	}

	@Test
	public void sinkingSubsWithTheDepthBombsReachesTheTargetAndWinsTheLevel() {
		GameDriver d = GameDriver.savedAt(5);
		ScreenSubmarine screen = enterLevel4(d);
		PlaygroundSubmarine pg = screen.getPg();
		ComponentActor player = pg.getPlayer();

		// Holding the steering zone's right half for 0.5 s moves the player past x 550.
		hold(d, 200, 100, 0.5f); // right half of the steering zone
		float right = player.getX();
		assertTrue(right > 550);
		hold(d, 60, 100, 0.5f); // left half
		assertTrue(player.getX() < right - 50);

		// The player drops a bomb whenever a sub comes near, as a player would.
		int frames = 0;
		boolean fired = false;
		// Counts loop passes, not frames, since a bomb pass also advances 0.4 s. The loop ends
		// after 900 passes or at game over.
		while (!pg.game_over && frames++ < 30 * 30) {
			boolean near = false;
			// A sub is near when it is within 120 in x of the player.
			for (ComponentActor e : pg.getEnemies()) near |= Math.abs(e.getX() - player.getX()) < 120;
			if (!near) {
				d.step(1);
				continue;
			}
			d.tap(700, 70);
			if (!fired) {
				fired = true;
				// Checked once, after the first bomb: the counter reads 4 and one icon shows as
				// spent.
				assertEquals(4, pg.playerBehavior.current_acc_bullet);
				assertEquals(1, spentTorpedoIcons(screen));
			}
			d.seconds(0.4f);
		}
		// The win needs at least 3 sinkings, with time left on the timer.
		assertTrue(pg.current_score >= 3);
		assertTrue(pg.timer.getLeftPercent() > 0);

		d.until("the result", 3, () -> shown(screen, GameOverUI.class) != null);
		d.seconds(2);
		assertEquals("s3", resultAnimation(shown(screen, GameOverUI.class)));

		// Saved: after a restart the level keeps its three stars and level 5 is open.
		GameDriver.restart();
		Settings settings = PlatformDC.get().getSettings();
		assertEquals(3, settings.getLvStar(4));
		assertEquals(6, settings.getLockedLv());
	}

	@Test
	public void whenTheTimerRunsOutTheReviveOfferComesThenTheFailedResult() {
		GameDriver d = GameDriver.savedAt(5);
		ScreenSubmarine screen = enterLevel4(d);
		PlaygroundSubmarine pg = screen.getPg();
		// After 3 s, play must still be running, with enemies present and the timer counting down.
		d.seconds(3);
		assertFalse(pg.game_over);
		assertTrue(pg.getEnemies().size > 0);
		assertTrue(pg.timer.getLeftPercent() < 1);

		d.until("the revive offer", 60, () -> shown(screen, ReviveUI.class) != null);
		assertTrue(pg.game_over);
		assertEquals(0, pg.timer.getLeftPercent(), 0.001f);
		assertNull(shown(screen, GameOverUI.class));

		d.until("the failed result", 12, () -> shown(screen, GameOverUI.class) != null);
		d.seconds(2);
		// The failed result plays "fail" where the three-star win plays "s3", and no stars are
		// saved.
		assertEquals("fail", resultAnimation(shown(screen, GameOverUI.class)));
		Settings settings = PlatformDC.get().getSettings();
		assertEquals(0, settings.getLvStar(4));
		assertEquals(5, settings.getLockedLv());
	}
}
