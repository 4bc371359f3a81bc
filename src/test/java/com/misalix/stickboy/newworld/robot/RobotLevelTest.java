package com.misalix.stickboy.newworld.robot;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.esotericsoftware.spine.AnimationState;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.Settings;
import com.misalix.stickboy.newworld.CharacterBehavior;
import com.misalix.stickboy.newworld.TutorialLayer;
import com.misalix.stickboy.newworld.ui.GameOverUI;
import com.misalix.stickboy.newworld.ui.ReviveUI;
import com.misalix.stickboy.newworld.ui.WarningLayer;
import com.misalix.testing.GameDriver;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Level 5, the first robot level, from the program's start to a win and to a loss. */
public class RobotLevelTest {
	GameDriver d;
	ScreenRobot screen;

	/**
	 * From the main menu into level 5: the one-time tutorial (skipped), the star goals (tapped
	 * away), then play.
	 */
	PlaygroundRobot enterLevel5() {
		// The save starts with getLockedLv 6; a win raises it to 7, a loss keeps 6.
		d = GameDriver.savedAt(6);
		d.openLevel(5);
		screen = d.untilScreen(ScreenRobot.class, 10);
		d.until("the robot tutorial", 5, () -> ui(TutorialLayer.class) != null);
		PlaygroundRobot pg = screen.getPg();
		assertTrue(pg.paused);
		d.seconds(0.5f);
		d.tap(730, 400);
		d.until("the star goals", 5, () -> ui(WarningLayer.class) != null);
		assertNull(ui(TutorialLayer.class));
		d.seconds(1);
		d.tap(400, 240);
		d.until("play", 5, () -> !pg.paused);
		return pg;
	}

	Actor ui(Class<?> type) {
		return GameDriver.find(screen.getUi_stage().getRoot(), type::isInstance);
	}

	/**
	 * Aims as a user does by the dotted path: touches the player, drags up and to the right, and
	 * lengthens or shortens the drag until the path drops onto the robot's head, then lets go.
	 */
	void shootAtRobot(PlaygroundRobot pg) {
		PlayerBehavior player = pg.player;
		Actor robot = pg.robot.getActor();
		InputProcessor p = Gdx.input.getInputProcessor();
		// World to screen: x minus the camera centre plus 400; player at 1000 with the camera at
		// 900 gives 500, which is out of reach.
		float x0 = player.getActor().getX() - pg.camera.position.x + 400, y0 = player.getActor().getY() + 60;
		// Outside the aiming zone, or with the robot within 60, three frames pass with no shot.
		if (x0 < 20 || x0 > 360 || robot.getX() - player.getActor().getX() < 60) {
			d.step(3);
			return;
		}
		p.touchDown(Math.round(x0), Math.round(480 - y0), 0, 0);
		d.step(1);
		// The gun points 10 degrees above the drag: a drag at 55 degrees launches at 65.
		float x1 = x0, y1 = y0, len = 60;
		// Up to four corrections of the drag length, each read back from the gun's new angle.
		for (int i = 0; i < 4; i++) {
			x1 = x0 + len * MathUtils.cosDeg(55);
			y1 = y0 + len * MathUtils.sinDeg(55);
			p.touchDragged(Math.round(x1), Math.round(480 - y1), 0);
			d.step(1);
			// The speed that takes a shot from the muzzle at the path's angle onto the head.
			float g = player.gunRotate, cos = MathUtils.cosDeg(g);
			// Aims 10 right of and 160 above the robot's position, measured from the muzzle.
			float x = robot.getX() + 10 - player.v2.x, y = robot.getY() + 160 - player.v2.y;
			// k is the height the straight line of fire runs above the head; at or below zero no
			// speed reaches it.
			float k = x * MathUtils.sinDeg(g) / cos - y;
			if (k <= 0) break;
			// From y = x·tanθ − 1600·x²/(2v²cos²θ), solved for v.
			float v = (float) Math.sqrt(1600 * x * x / (2 * cos * cos * k));
			// Each unit of speed short lengthens the drag by 1/9, kept within 5 to 100.
			len = MathUtils.clamp(len + (v - player.bullet_speed) / 9, 5, 100);
		}
		p.touchUp(Math.round(x1), Math.round(480 - y1), 0, 0);
		d.step(1);
	}

	/** Holds the move-back control for the given frames: the player walks back, away from the robot. */
	void holdMoveBack(int frames) {
		InputProcessor p = Gdx.input.getInputProcessor();
		// Pointer 1 at (690, 50), apart from the aiming touch on pointer 0.
		p.touchDown(690, 480 - 50, 1, 0);
		d.step(frames);
		p.touchUp(690, 480 - 50, 1, 0);
		d.step(1);
	}

	static String animation(RobotBehavior robot) {
		AnimationState.TrackEntry e = CharacterBehavior.getSkeletonComponent(robot.getActor()).getAnimationState().getCurrent(0);
		// An empty name stands for no animation on track 0.
		return e == null ? "" : e.getAnimation().getName();
	}

	@Test
	public void shotsFromThePlayerDestroyTheRobotAndTheWinSavesTheStarsAndOpensTheNextLevel() {
		PlaygroundRobot pg = enterLevel5();
		RobotBehavior robot = pg.robot;

		float x = pg.player.getActor().getX();
		holdMoveBack(10);
		assertTrue(pg.player.getActor().getX() < x);
		shootAtRobot(pg);
		// The first shot leaves exactly one player bullet.
		assertEquals(1, pg.bulletsP.size);
		// As a user plays: steps back when the robot comes near, waits while it rushes or holds
		// up its shield, and lobs shots onto its head otherwise.
		d.until("the robot destroyed", 60, () -> {
			if (!robot.health.isAlive()) return true;
			// The revive offer only comes when time runs out before the robot is destroyed.
			if (ui(ReviveUI.class) != null) fail("the time ran out");
			float dx = robot.getActor().getX() - pg.player.getActor().getX();
			// The empty name also matches the list below, so with no animation the test waits too.
			if (dx < 200) holdMoveBack(10);
			else if (dx > 430 || "rush idleDefense defenseStart".contains(animation(robot))) d.step(3);
			else {
				shootAtRobot(pg);
				d.seconds(0.3f);
			}
			return false;
		});
		assertTrue(pg.gameover);
		d.until("the result", 10, () -> ui(GameOverUI.class) != null);

		d.seconds(3);
		// The star checks after the restart read only what was stored.
		GameDriver.restart();
		Settings saved = PlatformDC.get().getSettings();
		assertTrue(saved.getLvStar(5) > 0);
		assertEquals(7, saved.getLockedLv());
	}

	@Test
	public void whenTheTimerRunsOutTheReviveOfferLeadsToTheFailedResultAndNothingIsSaved() {
		PlaygroundRobot pg = enterLevel5();

		d.until("the timer out", 120, () -> ui(ReviveUI.class) != null);
		// Exactly zero, not just nearly.
		assertEquals(0, pg.timer.getLeftPercent(), 0);
		assertTrue(pg.robot.health.isAlive());
		assertNull(ui(GameOverUI.class));

		d.until("the failed result", 15, () -> ui(GameOverUI.class) != null);
		assertNull(ui(ReviveUI.class));
		d.seconds(2);
		Settings settings = PlatformDC.get().getSettings();
		assertEquals(0, settings.getLvStar(5));
		assertEquals(6, settings.getLockedLv());
	}
}
