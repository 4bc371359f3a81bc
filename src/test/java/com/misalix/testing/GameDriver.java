package com.misalix.testing;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.mock.audio.MockAudio;
import com.badlogic.gdx.backends.headless.mock.audio.MockMusic;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.misalix.common.BaseScreen;
import com.misalix.common.actor.AnchorActor;
import com.misalix.desktop.DesktopLauncher;
import com.misalix.entry.MainGame;
import com.misalix.entry.MainMenuScreen;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.Settings;
import com.misalix.stickboy.newworld.TransmitGame;
import com.misalix.stickboy.newworld.ui.DailyBonusLayer;
import com.misalix.stickboy.newworld.ui.LevelScreen;
import com.misalix.stickboy.newworld.ui.MapLayer4;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import static org.junit.Assert.fail;

/**
 * Starts the real game the way DesktopLauncher does, in libGDX's headless backend with a GL that
 * draws nothing and an 800x480 screen, and steps its frames at a fixed 1/30 s. Touches and the
 * back key reach the game through the input processor its current screen installs, as a user's
 * would.
 */
public class GameDriver {
	public static final float FRAME = 1 / 30f;
	/** The host calls the game made, by case number, in order. */
	public final List<Integer> calls = new ArrayList<>();
	public final MainGame game = new MainGame();
	private final TestInput input = new TestInput();

	/** The first launch on this machine: what earlier runs saved is cleared first. */
	public static GameDriver firstLaunch() {
		return new GameDriver(true);
	}

	/** A later start, over what earlier runs saved. */
	public static GameDriver restart() {
		return new GameDriver(false);
	}

	/**
	 * A later start over a save in which the welcome has been seen, today's daily bonus taken and
	 * the levels below lockedLv are open (level 1 is always open).
	 */
	public static GameDriver savedAt(int lockedLv) {
		// Clears any earlier save. The driver it returns is dropped.
		firstLaunch();
		Settings settings = PlatformDC.get().getSettings();
		settings.tryFirstOpen(true);
		// The last bonus time is set to the start time, so the daily bonus counts as already taken
		// today.
		settings.getPreferences().putLong(DailyBonusLayer.TAG_BONUS_TIME, PlatformDC.get().getStartServerTime());
		// Finishing levels 1 to lockedLv - 2 opens up to lockedLv - 1; savedAt(4) finishes 1 and
		// 2, and savedAt(2) none.
		for (int lv = 1; lv < lockedLv - 1; lv++) settings.finish(lv);
		settings.flush();
		return restart();
	}

	private GameDriver(boolean clear) {
		// Graphics, input and audio are set before the launcher and the game start, so both see
		// these from their first call.
		NullGL.headless();
		Gdx.graphics = new FixedGraphics();
		Gdx.input = input;
		Gdx.audio = new MockAudio() {
			@Override
			public Music newMusic(FileHandle file) {
				return new PlayingMusic();
			}
		};
		// The save is cleared before the launcher runs, so nothing reads the old one.
		if (clear) Gdx.app.getPreferences("stickboy").clear();
		new DesktopLauncher() {
			@Override
			public void callPlatform(int what, Bundle data) {
				calls.add(what);
				// Each call is recorded, then handled as on the desktop.
				super.callPlatform(what, data);
			}
		}.init();
		game.create();
		// 800x480 is the screen size that tap and the tests' coordinates assume.
		game.resize(800, 480);
	}

	public void step(int frames) {
		for (int i = 0; i < frames; i++) {
			((HeadlessApplication) Gdx.app).executeRunnables();
			((MockGraphics) Gdx.graphics).incrementFrameId();
			game.render();
			// The back key counts as just pressed for one frame only.
			input.justPressed = -1;
		}
	}

	public void seconds(float seconds) {
		// Rounded to whole frames: 1.5 s is 45 frames and 0.5 s is 15.
		step(Math.round(seconds / FRAME));
	}

	/**
	 * Steps frames until the condition holds; fails once both the given seconds of game time and
	 * as many seconds of the clock (which the loading screen reads) have passed.
	 */
	public void until(String what, float seconds, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + (long) (seconds * 1000);
		// The game-time budget is used first. After that the loop also waits on the wall clock,
		// sleeping 2 ms between frames, until the same span of real time has passed.
		for (int frames = Math.round(seconds / FRAME); !condition.getAsBoolean(); frames--) {
			if (frames <= 0) {
				if (System.currentTimeMillis() > end) fail("not reached in " + seconds + " s: " + what);
				try {
					Thread.sleep(2);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}
			step(1);
		}
	}

	/** Waits until the current screen is of the given class. */
	public <T extends BaseScreen> T untilScreen(Class<T> type, float seconds) {
		until(type.getSimpleName(), seconds, () -> type.isInstance(game.getBaseScreen()));
		return type.cast(game.getBaseScreen());
	}

	public BaseScreen screen() {
		return game.getBaseScreen();
	}

	/** A touch down and up at a point of the 800x480 screen (y up, as the stage counts). */
	public void tap(float x, float y) {
		InputProcessor p = input.getInputProcessor();
		// Screen coordinates count y from the top, so 480 - y turns the stage's y-up point into
		// one.
		int sx = Math.round(x), sy = Math.round(480 - y);
		p.touchDown(sx, sy, 0, 0);
		step(1);
		p.touchUp(sx, sy, 0, 0);
		// The release is followed by two frames so the tap's effect has run before the caller
		// looks.
		step(2);
	}

	/** Taps the middle of an actor that is on a stage. */
	public void tap(Actor actor) {
		Vector2 p = new Vector2(actor.getWidth() / 2, actor.getHeight() / 2);
		if (actor instanceof AnchorActor) {
			AnchorActor a = (AnchorActor) actor;
			// An anchored actor's local origin sits at its anchor, so the middle is shifted back
			// by the anchor's share of the size.
			p.sub(a.getAnchorX() * actor.getWidth(), a.getAnchorY() * actor.getHeight());
		}
		actor.localToStageCoordinates(p);
		Stage stage = actor.getStage();
		stage.stageToScreenCoordinates(p);
		// stageToScreenCoordinates returns a y-down point; tap wants y up, hence 480 - y.
		tap(p.x, 480 - p.y);
	}

	public void back() {
		input.justPressed = Input.Keys.BACK;
		step(1);
	}

	/**
	 * From the main menu as a user goes: PLAY, then on the level map taps the neighbouring level
	 * toward glv until glv is centred, then taps it. Ends on the level's loading screen.
	 */
	public TransmitGame openLevel(int glv) {
		untilScreen(MainMenuScreen.class, 10);
		tap(400, 185);
		LevelScreen levels = untilScreen(LevelScreen.class, 2);
		Actor map = find(levels.getStage().getRoot(), a -> a instanceof MapLayer4);
		for (int i = 0; i < 200; i++) {
			seconds(0.5f);
			// Each level takes 140 px of the map.
			int centred = Math.round(-map.getX() / 140) + 1;
			if (centred == glv) break;
			// 540 is the right neighbour and 260 the left.
			tap(centred < glv ? 540 : 260, 240);
		}
		tap(400, 240);
		return untilScreen(TransmitGame.class, 2);
	}

	/** The first visible actor on the stage under the root that the predicate accepts, or null. */
	public static Actor find(Group root, Predicate<Actor> which) {
		for (Actor a : root.getChildren()) {
			// An invisible actor and everything under it is skipped.
			if (!a.isVisible()) continue;
			if (which.test(a)) return a;
			if (a instanceof Group) {
				Actor found = find((Group) a, which);
				if (found != null) return found;
			}
		}
		return null;
	}

	private static class FixedGraphics extends NullGL.ScreenGraphics {
		@Override
		public float getDeltaTime() {
			// Every frame advances game time by exactly 1/30 s, whatever real time passed.
			return FRAME;
		}
	}

	/** A music that keeps whether it plays, so tests can tell (the headless one never plays). */
	public static class PlayingMusic extends MockMusic {
		boolean playing;

		@Override
		public void play() {
			playing = true;
		}

		@Override
		public void pause() {
			playing = false;
		}

		@Override
		public void stop() {
			playing = false;
		}

		@Override
		public boolean isPlaying() {
			return playing;
		}
	}

	private static class TestInput extends MockInput {
		InputProcessor processor;
		int justPressed = -1;

		@Override
		public void setInputProcessor(InputProcessor processor) {
			this.processor = processor;
		}

		@Override
		public InputProcessor getInputProcessor() {
			return processor;
		}

		@Override
		public boolean isKeyJustPressed(int key) {
			return key == justPressed;
		}
	}
}
