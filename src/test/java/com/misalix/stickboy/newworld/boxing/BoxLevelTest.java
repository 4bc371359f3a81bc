/*
 * Plays glv 6 through a GameDriver from a save whose locked level is 7, ending in either a win or
 * a loss. enterGlv6 fills the shared fields d and screen that ui and steer read, so it runs first
 * in each test. steer keeps one touch on the joystick ball and each frame drags it toward a target
 * in the arena until a condition holds or the time is up. The win steers at the first remaining
 * enemy, and the loss steers at a fixed point. Outcomes are read from the FooGroup state, the
 * music, the Settings and the saved prefs file.
 */
package com.misalix.stickboy.newworld.boxing;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.misalix.common.Utils;
import com.misalix.common.ui.button.MySimpleButton;
import com.misalix.entry.Assets;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.Settings;
import com.misalix.stickboy.newworld.GameState;
import com.misalix.stickboy.newworld.TutorialLayer;
import com.misalix.stickboy.newworld.ui.GameOverUI;
import com.misalix.stickboy.newworld.ui.ReviveUI;
import com.misalix.stickboy.newworld.ui.WarningLayer;
import com.misalix.testing.GameDriver;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Box level glv 6 (the first of its type) from the program's start: the level map, the one-time
 * tutorial, the star goals, then a fight steered with the ball joystick to a win or a loss.
 */
public class BoxLevelTest {
	private GameDriver d;
	private FooScreen screen;

	/** From the menu into glv 6, through the box tutorial and the star goals, until play runs. */
	private void enterGlv6() {
		d = GameDriver.savedAt(7);
		d.openLevel(6);
		screen = d.untilScreen(FooScreen.class, 10);
		// Until the tutorial is closed, the group stays in INIT_READY.
		assertEquals(GameState.INIT_READY, screen.group.getState());
		d.until("the box tutorial", 2, () -> ui(TutorialLayer.class) != null);
		d.seconds(0.5f);
		// One tap closes the tutorial at once, as the next line checks without waiting.
		d.tap(300, 300);
		assertNull(ui(TutorialLayer.class));
		d.until("the star goals", 2, () -> ui(WarningLayer.class) != null);
		d.seconds(1);
		d.tap(400, 240);
		d.until("play", 5, () -> ui(WarningLayer.class) == null);
		assertEquals(GameState.RUNNING, screen.group.getState());
	}

	private Actor ui(Class<?> type) {
		Group root = screen.getUi_stage().getRoot();
		return GameDriver.find(root, type::isInstance);
	}

	/**
	 * A finger on the ball at (700, 80) that keeps pointing it toward a place in the arena
	 * (physics units), until the condition holds.
	 */
	private void steer(String what, float seconds, Supplier<Vector2> target,
			BooleanSupplier until) {
		InputProcessor in = Gdx.input.getInputProcessor();
		in.touchDown(700, 480 - 80, 0, 0);
		// pressControl shows the touch landed on the ball. Otherwise the drags would steer
		// nothing.
		assertTrue("the ball takes the finger", screen.group.player.pressControl);
		Vector2 dir = new Vector2();
		d.until(what, seconds, () -> {
			Vector2 t = target.get();
			// A null target leaves the last drag as it is.
			if (t != null) {
				// The offset always has length 70, whatever the distance. A target straight above
				// the player drags to (700, 330) in y-down screen coordinates.
				dir.set(t).sub(screen.group.player.hitBody.getPosition()).nor().scl(70);
				in.touchDragged(Math.round(700 + dir.x), Math.round(480 - 80 - dir.y), 0);
			}
			return until.getAsBoolean();
		});
		// Lifts at the last drag point, or at the ball itself when no drag was made.
		in.touchUp(Math.round(700 + dir.x), Math.round(480 - 80 - dir.y), 0, 0);
	}

	private static boolean bgmPlaying(int index) {
		// Looks up the music by index in Assets.music_files through the asset manager, so the
		// asset must already be loaded.
		return Utils.getAssetManager().get(Assets.MUSIC_PREFIX + Assets.music_files[index], Music.class).isPlaying();
	}

	@Test
	public void steeringIntoTheEnemiesKillsThemForCoinsAndWinsTheStarsAndTheNextLevel() throws Exception {
		enterGlv6();
		Settings settings = PlatformDC.get().getSettings();
		long coins = settings.getCoin();
		assertEquals(2, screen.group.enemies.size);

		FooGroup g = screen.group;
		// Aims at the first enemy in the list, and the target becomes null once none are left.
		steer("no enemy left", 40, () -> g.enemies.size == 0 ? null : g.enemies.first().hitBody.getPosition(),
				() -> g.getState() != GameState.RUNNING);
		assertEquals(GameState.WINNING, g.getState());
		assertTrue(g.player.health.isAlive());
		// Two enemies at 5 coins each.
		assertEquals(coins + 2 * 5, settings.getCoin());

		// Waits for both the result UI and a nonzero saved star count.
		d.until("the result", 3, () -> ui(GameOverUI.class) != null && settings.getLvStar(6) > 0);
		assertTrue(bgmPlaying(3));
		assertEquals(8, settings.getLockedLv());
		// Checks that the star count reached the prefs file on disk under key s6, not only the
		// in-memory Settings.
		String saved = new String(Files.readAllBytes(new File(System.getProperty("user.home"), ".prefs/stickboy").toPath()));
		assertTrue(saved.contains("<entry key=\"s6\">" + settings.getLvStar(6) + "</entry>"));
	}

	@Test
	public void divingIntoTheSpikesKillsThePlayerThenTheReviveOfferThenTheFailedResult() {
		enterGlv6();
		Settings settings = PlatformDC.get().getSettings();
		FooGroup g = screen.group;
		// Steers at the fixed physics point (175, 5) until play stops.
		steer("the player's death", 20, () -> new Vector2(175, 5), () -> g.getState() != GameState.RUNNING);
		assertEquals(GameState.REVIVING, g.getState());
		assertFalse(g.player.health.isAlive());
		assertTrue(g.enemies.size > 0);

		d.until("the revive offer", 3, () -> ui(ReviveUI.class) != null);
		d.seconds(1);
		// Taps the first MySimpleButton on the revive offer, and the result shows at once.
		d.tap(GameDriver.find((Group) ui(ReviveUI.class), a -> a instanceof MySimpleButton));
		assertNull(ui(ReviveUI.class));
		assertNotNull(ui(GameOverUI.class));
		d.seconds(1.5f);
		// Music track 1 plays after the loss, where track 3 plays after the win.
		assertTrue(bgmPlaying(1));
		assertEquals(0, settings.getLvStar(6));
		assertEquals(7, settings.getLockedLv());
	}
}
