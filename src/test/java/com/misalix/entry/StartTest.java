/*
 * Starts the game through GameDriver, either as a first launch or as a restart over an earlier
 * save. It checks the loading screen and the main menu with its title animation, PLAY button and
 * music. It also checks that pause and resume stop and restart the audio and that pause saves
 * progress.
 */
package com.misalix.entry;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.esotericsoftware.spine.AnimationState;
import com.misalix.common.Utils;
import com.misalix.components.SkeletonComponent;
import com.misalix.components.Subsystem;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.newworld.TransmitGame;
import com.misalix.testing.GameDriver;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The program's start, its first launch, and pausing and resuming the app. */
public class StartTest {

	private static Music menuMusic() {
		return Utils.getAssetManager().get(Assets.MUSIC_PREFIX + Assets.music_files[2], Music.class);
	}

	@Test
	public void loadingShowsFourSecondsThenTheMenuWithItsTitleButtonsAndMusic() {
		long start = System.currentTimeMillis();
		GameDriver d = GameDriver.firstLaunch();
		d.step(1);
		assertTrue(d.screen() instanceof StartGameLoadingScreen);
		MainMenuScreen menu = d.untilScreen(MainMenuScreen.class, 10);
		// The loading screen stays up for at least 4000 ms of wall-clock time before the menu.
		assertTrue(System.currentTimeMillis() - start >= 4000);

		// The menu actor's RENDER component is a SkeletonComponent. Track 0 plays the animation
		// that the menu's spine row names under "animation".
		AnimationState as = ((SkeletonComponent) menu.actor.getComponent(Subsystem.RENDER)).getAnimationState();
		assertEquals(menu.spineData.s("animation"), as.getCurrent(0).getAnimation().getName());
		d.seconds(1);
		assertNotNull(menu.PLAY.getStage());
		assertTrue(menuMusic().isPlaying());
	}

	@Test
	public void theFirstLaunchWelcomesWithPlayAndALaterStartShowsTheMenu() {
		GameDriver d = GameDriver.firstLaunch();
		MainMenuScreen menu = d.untilScreen(MainMenuScreen.class, 10);
		d.seconds(1);
		// On a first launch PLAY sits directly on the stage root and the layer is not attached.
		assertSame(menu.getStage().getRoot(), menu.PLAY.getParent());
		assertFalse(menu.layer.hasParent());

		d.tap(menu.PLAY);
		d.untilScreen(TransmitGame.class, 2);

		menu = GameDriver.restart().untilScreen(MainMenuScreen.class, 10);
		// On a later start the layer is attached, and PLAY sits in a group inside it.
		assertTrue(menu.layer.hasParent());
		assertSame(menu.layer, menu.PLAY.getParent().getParent());
	}

	@Test
	public void pausingStopsTheAudioAndSavesAndResumingWithFocusPlaysAgain() throws Exception {
		GameDriver d = GameDriver.firstLaunch();
		d.untilScreen(MainMenuScreen.class, 10);
		assertTrue(menuMusic().isPlaying());

		// Adding 123 coins gives pause a changed value to save, which is then looked for in the
		// preferences file.
		PlatformDC.get().getSettings().addCoin(123);
		d.game.pause();
		assertFalse(menuMusic().isPlaying());
		File saved = new File(System.getProperty("user.home"), ".prefs/stickboy");
		String coins = String.valueOf(PlatformDC.get().getSettings().getCoin());
		assertTrue(new String(Files.readAllBytes(saved.toPath())).contains(coins));

		d.game.resume();
		// Resuming calls the host with code 41 and starts the menu music again.
		assertTrue(d.calls.contains(41));
		assertTrue(menuMusic().isPlaying());
	}
}
