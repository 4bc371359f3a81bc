/*
 * Plays glv 3 from a save whose locked level is 4, after following the tutorial's taps and swipes
 * or skipping it. The runs fight with react, stand still, or check a queued second punch. Touches
 * go straight to the InputProcessor in y-down coordinates, as 480 minus the y-up value, and each
 * helper advances the GameDriver by frames or seconds. The player's moves are seen through a
 * listener on track 0 of the player skeleton's AnimationState. Outcomes are read from pg.state,
 * the result UI's button names and the Settings, including after GameDriver.restart.
 */
package com.misalix.stickboy.newworld.kongfu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import com.misalix.components.ComponentActor;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.Settings;
import com.misalix.stickboy.newworld.CharacterBehavior;
import com.misalix.stickboy.newworld.TutorialLayer;
import com.misalix.stickboy.newworld.ui.GameOverUI;
import com.misalix.stickboy.newworld.ui.ReviveUI;
import com.misalix.stickboy.newworld.ui.WarningLayer;
import com.misalix.testing.GameDriver;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Glv 3, the first kung-fu level (cs/lvK1.csv), from the program's start to its result. */
public class KongfuLevelTest {

	/** A touch that moves from (x, y0) to (x, y1) before it is lifted. */
	private static void swipe(GameDriver d, float x, float y0, float y1) {
		InputProcessor p = Gdx.input.getInputProcessor();
		int sx = Math.round(x);
		p.touchDown(sx, Math.round(480 - y0), 0, 0);
		d.step(1);
		// Four equal drags, one frame each. From 100 to 300, the drags pass y 150, 200, 250 and
		// 300.
		for (int i = 1; i <= 4; i++) {
			p.touchDragged(sx, Math.round(480 - (y0 + (y1 - y0) * i / 4)), 0);
			d.step(1);
		}
		p.touchUp(sx, Math.round(480 - y1), 0, 0);
		d.step(2);
	}

	private static Actor onUi(ScreenKongFu screen, Class<?> type) {
		return GameDriver.find(screen.getUi_stage().getRoot(), type::isInstance);
	}

	/** Whether the result screen shows, with the button of the given name. */
	private static boolean result(ScreenKongFu screen, String button) {
		Actor ui = onUi(screen, GameOverUI.class);
		// The result UI is searched as a Group for a child with that name.
		return ui != null && GameDriver.find((Group) ui, a -> button.equals(a.getName())) != null;
	}

	/** From the main menu into glv 3, up to the star goals that the one-time tutorial leads to. */
	private static ScreenKongFu enter(GameDriver d, boolean followTutorial) {
		d.openLevel(3);
		ScreenKongFu screen = d.untilScreen(ScreenKongFu.class, 10);
		d.seconds(1);
		assertNotNull(onUi(screen, TutorialLayer.class));
		if (followTutorial) {
			// Follows the tutorial: tap left, tap right, swipe up, swipe down, with 1.5 s between
			// them.
			d.tap(250, 160);
			d.seconds(1.5f);
			d.tap(550, 160);
			d.seconds(1.5f);
			swipe(d, 300, 100, 300);
			d.seconds(1.5f);
			swipe(d, 500, 300, 100);
		} else {
			d.tap(730, 400);
		}
		d.until("the star goals", 3, () -> onUi(screen, WarningLayer.class) != null);
		assertNull(onUi(screen, TutorialLayer.class));
		// Play stays paused while the star goals show, until the tap.
		assertTrue(screen.getPg().paused);
		d.tap(400, 240);
		d.until("play", 2, () -> !screen.getPg().paused);
		return screen;
	}

	/**
	 * What a player does on seeing the field: ducks under a weapon flying in, jumps at the hook
	 * swinging overhead, and punches toward the nearest enemy in reach.
	 */
	private static void react(GameDriver d, PlaygroundKongfu pg) {
		for (ComponentActor w : pg.enemy_throw_weapons) {
			float dx = w.getX() - 400;
			// A weapon within 160 of x 400 and moving toward it, so dx and speed have opposite
			// signs, is ducked on its side. For example, x 300 with speed +200 gives -100 · 200 <
			// 0, so the swipe goes down at 300. Nothing else happens in that call.
			if (Math.abs(dx) < 160 && dx * w.getComponentByType(WeaponBehavior.class).getSpeedX() < 0) {
				swipe(d, dx < 0 ? 300 : 500, 300, 100);
				return;
			}
		}
		EnemyBehavior near = null;
		for (EnemyBehavior eb : pg.enemies) {
			float x = eb.getActor().getX();
			if (eb.isFloater()) {
				// A floater between x 260 and 540 and below y 420 is jumped at.
				if (x > 260 && x < 540 && eb.getActor().getY() < 420) {
					swipe(d, x < 400 ? 300 : 500, 100, 300);
					return;
				}
			} else if (near == null || Math.abs(x - 400) < Math.abs(near.getActor().getX() - 400)) {
				near = eb;
			}
		}
		// Punches only when that enemy is within 150, tapping on its side.
		if (near != null && Math.abs(near.getActor().getX() - 400) < 150)
			d.tap(near.getActor().getX() < 400 ? 200 : 600, 200);
	}

	@Test
	public void fightingEveryEnemyTypeToTheLastWinsAndSavesTheStarsAndOpensTheNextLevel() {
		GameDriver d = GameDriver.savedAt(4);
		Settings settings = PlatformDC.get().getSettings();
		long coins = settings.getCoin();
		assertEquals(4, settings.getLockedLv());

		ScreenKongFu screen = enter(d, true);
		PlaygroundKongfu pg = screen.getPg();
		Skeleton player = CharacterBehavior.getSkeletonComponent(pg.getPlayerBehavior().getActor()).getSkeleton();
		AnimationState moves = CharacterBehavior.getSkeletonComponent(pg.getPlayerBehavior().getActor()).getAnimationState();
		Set<String> came = new HashSet<>(), done = new HashSet<>();
		moves.addListener(new AnimationState.AnimationStateAdapter() {
			@Override
			public void start(int trackIndex) {
				// Strips a trailing 1, 2 or 3, so numbered variants such as punch1 count as punch.
				if (trackIndex == 0) done.add(moves.getCurrent(0).getAnimation().getName().replaceAll("[123]$", ""));
			}
		});
		boolean armed = false;
		// At most 600 rounds of 0.25 s, stopping as soon as play leaves the running state.
		for (int i = 0; i < 600 && pg.state == PlaygroundKongfu.GAME_STATE_RUNNING; i++) {
			for (EnemyBehavior eb : pg.enemies) came.add(eb.getCharacterData().id());
			// Records whether the skin ever differed from the default.
			armed |= player.getSkin() != player.getData().getDefaultSkin();
			react(d, pg);
			d.seconds(0.25f);
		}
		assertEquals(PlaygroundKongfu.GAME_STATE_WIN, pg.state);
		assertEquals(10, came.size());
		assertEquals(10, pg.es.getKilled());
		assertTrue("a dropped weapon was picked up", armed);
		assertTrue(done.toString(), done.containsAll(Arrays.asList("punch", "jump", "down", "attackW", "throw")));
		// Ten more coins, with 10 kills counted.
		assertEquals(coins + 10, settings.getCoin());

		d.until("the result with Next", 5, () -> result(screen, "btnNext"));
		int stars = settings.getLvStar(3);
		assertTrue(stars > 0);

		// After the restart, Settings must be fetched again to read what was saved.
		GameDriver.restart();
		settings = PlatformDC.get().getSettings();
		assertEquals(stars, settings.getLvStar(3));
		assertEquals(5, settings.getLockedLv());
	}

	@Test
	public void aSecondTapBeforeThePunchLandsPunchesAgainWhenItEnds() {
		GameDriver d = GameDriver.savedAt(4);
		ScreenKongFu screen = enter(d, false);
		AnimationState moves = CharacterBehavior.getSkeletonComponent(screen.getPg().getPlayerBehavior().getActor()).getAnimationState();
		List<String> started = new ArrayList<>();
		moves.addListener(new AnimationState.AnimationStateAdapter() {
			@Override
			public void start(int trackIndex) {
				if (trackIndex == 0) started.add(moves.getCurrent(0).getAnimation().getName());
			}
		});
		// Two taps with no frame between them must give exactly two punch starts within 1.5 s.
		d.tap(200, 200);
		d.tap(200, 200);
		d.seconds(1.5f);
		assertEquals(started.toString(), 2, started.stream().filter(n -> n.startsWith("punch")).count());
	}

	@Test
	public void standingStillUntilTheHealthRunsOutOffersARevivalThenTheFailedResult() {
		GameDriver d = GameDriver.savedAt(4);
		Settings settings = PlatformDC.get().getSettings();
		ScreenKongFu screen = enter(d, false);
		PlaygroundKongfu pg = screen.getPg();

		// With no input at all, the test waits up to 120 s for the player to die.
		d.until("the revive offer", 120, () -> onUi(screen, ReviveUI.class) != null);
		assertFalse(pg.getPlayerBehavior().health.isAlive());
		assertEquals(PlaygroundKongfu.GAME_STATE_LOSE, pg.state);

		d.until("the failed result with Shop", 15, () -> result(screen, "btnShop"));
		assertNull(onUi(screen, ReviveUI.class));
		assertEquals(0, settings.getLvStar(3));
		// A loss leaves the locked level at 4.
		assertEquals(4, settings.getLockedLv());
	}
}
