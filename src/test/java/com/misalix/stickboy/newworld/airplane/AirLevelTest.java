/*
 * Plays glv 2 through a GameDriver from a save whose locked level is 3, either aiming missiles at
 * every enemy for a win or giving no input for a loss. enter creates the driver and fills the
 * shared fields d, air and pg that every helper reads, so it runs first in each test. In the win,
 * nextTarget picks an enemy and shootAt moves the helicopter with slideTo, then holds fire until
 * willHit predicts a hit from the target's speed measured frame to frame. Outcomes are read from
 * the playground state, the result UI's buttons and the Settings.
 */
package com.misalix.stickboy.newworld.airplane;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.misalix.components.ComponentActor;
import com.misalix.components.HitBoxComponent;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.Settings;
import com.misalix.stickboy.newworld.TutorialLayer;
import com.misalix.stickboy.newworld.ui.WarningLayer;
import com.misalix.stickboy.newworld.ui.GameOverUI;
import com.misalix.stickboy.newworld.ui.PauseUI;
import com.misalix.stickboy.newworld.ui.ReviveUI;
import com.misalix.testing.GameDriver;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** An air level (glv 2) from the program's start to its result, won by missiles and lost. */
public class AirLevelTest {
	/**
	 * One frame's duration. It turns a frame's displacement into a speed and steps the predicted
	 * missile.
	 */
	private static final float DT = GameDriver.FRAME;

	private GameDriver d;
	private ScreenAir air;
	private PlaygroundAir pg;

	@Test
	public void missilesAimedAlongTheirPathKillEveryEnemyForCoinsStarsAndTheNextLevel() {
		// Coins are read only after entering, so only coins earned in play are counted.
		enter(false);
		Settings settings = PlatformDC.get().getSettings();
		long coins = settings.getCoin();

		int shots = 0;
		while (pg.getState() == PlaygroundAir.State.Running) {
			// This is checked on every pass, including idle frames, so a 40th shot while the level
			// still runs fails the test instead of looping forever.
			assertTrue("shots fired: " + shots, shots < 40);
			ComponentActor target = nextTarget();
			if (target == null) {
				d.step(1);
				continue;
			}
			shootAt(target);
			shots++;
		}
		assertEquals(PlaygroundAir.State.Win, pg.getState());
		// assault 1, bomber 3, parachute 1, tank 3
		assertEquals(coins + 8, settings.getCoin());

		// The result UI comes some time after the state changes, so the test waits for it.
		d.until("result", 5, () -> ui(GameOverUI.class) != null);
		GameOverUI result = ui(GameOverUI.class);
		// btnNext appears only on the won result, and the stars are read after it shows.
		d.until("stars", 5, () -> GameDriver.find(result, a -> "btnNext".equals(a.getName())) != null);
		// complete, no revive, no item used
		assertEquals(3, settings.getLvStar(2));
		// The win raises the locked level from the saved 3 to 4.
		assertEquals(4, settings.getLockedLv());
	}

	@Test
	public void helicopterShotDownOffersARevivalThenShowsTheFailedResult() {
		// The tutorial is skipped and nothing is touched afterwards, so the helicopter stays where
		// it is until it is shot down.
		enter(true);
		// The first Back opens the pause UI and the second closes it, so play runs on.
		d.back();
		d.seconds(0.5f);
		assertNotNull("Back pauses once the tutorial has ended", ui(PauseUI.class));
		d.back();
		d.seconds(0.5f);
		assertNull(ui(PauseUI.class));
		d.until("revive offer", 60, () -> ui(ReviveUI.class) != null);
		assertEquals(PlaygroundAir.State.Lose, pg.getState());
		assertFalse(pg.baseHealth.isAlive());

		d.tap(555, 300);
		d.until("result", 5, () -> ui(GameOverUI.class) != null);
		GameOverUI result = ui(GameOverUI.class);
		// btnShop marks the failed result, as btnNext marks the won one.
		d.until("failed result", 5, () -> GameDriver.find(result, a -> "btnShop".equals(a.getName())) != null);
		Settings settings = PlatformDC.get().getSettings();
		assertEquals(0, settings.getLvStar(2));
		assertEquals(3, settings.getLockedLv());
	}

	/**
	 * Menu, level map, loading, the one-time air tutorial (played out, or skipped), the star goals
	 * (tapped away), play.
	 */
	private void enter(boolean skipTutorial) {
		d = GameDriver.savedAt(3);
		d.openLevel(2);
		air = d.untilScreen(ScreenAir.class, 10);
		pg = air.getPg();
		d.until("air tutorial", 3, () -> ui(TutorialLayer.class) != null);
		// Back during the tutorial must neither pause nor close it, as the two asserts check.
		d.back();
		d.seconds(0.5f);
		assertNull("Back during the tutorial changes nothing", ui(PauseUI.class));
		assertNotNull(ui(TutorialLayer.class));
		// Without the skip tap at (730, 400), the tutorial plays out within the 10-second wait.
		if (skipTutorial) {
			d.seconds(1);
			d.tap(730, 400);
		}
		d.until("star goals", 10, () -> ui(WarningLayer.class) != null);
		d.seconds(1);
		d.tap(400, 240);
		d.until("play", 5, () -> ui(WarningLayer.class) == null);
		assertNull(ui(TutorialLayer.class));
	}

	/**
	 * Returns the first actor of the type under the UI stage root, or null when there is none.
	 */
	private <T extends Actor> T ui(Class<T> type) {
		return type.cast(GameDriver.find(air.getUi_stage().getRoot(), type::isInstance));
	}

	/** The first living enemy well on screen. */
	private ComponentActor nextTarget() {
		for (Actor a : pg.enemy_layer.getChildren()) {
			EnemyBehavior eb = ((ComponentActor) a).getComponentByType(EnemyBehavior.class);
			// Skips children without an EnemyBehavior, dead enemies and any with x outside -30 to
			// 600.
			if (eb != null && eb.getHealth().isAlive() && a.getX() > -30 && a.getX() < 600)
				return (ComponentActor) a;
		}
		return null;
	}

	/**
	 * Drags the slider so the helicopter flies just below the target's top, then holds the fire
	 * button until the dotted path meets where the target will be, and lets go.
	 */
	private void shootAt(ComponentActor target) {
		HitBoxComponent box = target.getComponentByType(HitBoxComponent.class);
		// Maps the hit box top minus 25 onto the slider, with 175 as alpha 0 and 395 as alpha 1.
		// For example, a top at 300 gives (300 - 25 - 175) / 220 ≈ 0.45.
		slideTo((target.getY() + box.offY + box.height - 25 - 175) / 220);
		d.seconds(0.3f);

		InputProcessor in = Gdx.input.getInputProcessor();
		// Screen input is y-down on a 480-high screen, so 480 - 70 is 70 up from the bottom.
		// Pointer 1 keeps this touch apart from the slider's pointer 0.
		in.touchDown(650, 480 - 70, 1, 0);
		float px = target.getX(), py = target.getY();
		for (int f = 0; f < 90; f++) {
			d.step(1);
			float vx = (target.getX() - px) / DT, vy = (target.getY() - py) / DT;
			px = target.getX();
			py = target.getY();
			// Fire is held for at least 16 frames and at most 90.
			if (f >= 16 && willHit(target, box, vx, vy)) break;
		}
		in.touchUp(650, 480 - 70, 1, 0);
		d.seconds(0.5f);
	}

	/** Steps the missile as the playground moves it (its own act, then the dynamic system). */
	private boolean willHit(ComponentActor target, HitBoxComponent box, float evx, float evy) {
		PathLine line = pg.pathLine;
		float vx = line.vx(), vy = line.vy(), ax = line.accx(), ay = line.accy();
		// ay clamped to [-2400, 0] gives scale = min(0.01 + 1 - ay / -2400, 1). ay 0 gives 1,
		// -1200 gives 0.51, and -2400 gives 0.01.
		float scale = Math.min(0.01f + (1 - MathUtils.clamp(ay, -2400f, 0f) / -2400f), 1);
		ComponentActor player = pg.getPlayer();
		Skeleton skeleton = pg.playerBehavior.getSkeleton(player);
		Bone bone = skeleton.findSlot(pg.playerBehavior.data.emit_slot_name).getBone();
		float x = bone.getWorldX() + skeleton.getX(), y = bone.getWorldY() + skeleton.getY();
		for (int f = 1; f < 200; f++) {
			float d1 = DT * scale;
			// Each predicted frame adds acceleration over the scaled step, moves by v·d1 + v·DT,
			// then adds a full DT of acceleration.
			vx += ax * d1;
			vy += ay * d1;
			x += vx * d1 + vx * DT;
			y += vy * d1 + vy * DT;
			vx += ax * DT;
			vy += ay * DT;
			// The target is extrapolated linearly f frames ahead, and its y is held at 110 or
			// above, the floor below which the missile counts as lost.
			float ex = target.getX() + evx * f * DT + box.offX;
			float ey = Math.max(110, target.getY() + evy * f * DT) + box.offY;
			// A hit needs the missile 4 units inside every edge of the box.
			if (x > ex + 4 && x < ex + box.width - 4 && y > ey + 4 && y < ey + box.height - 4) return true;
			// A missile at or below y 110, or left of x -100, is a miss, as are 199 frames with no
			// hit.
			if (y <= 110 || x < -100) return false;
		}
		return false;
	}

	/** Drags the slider's knob to the height alpha (0 lowest, 1 highest). */
	private void slideTo(float alpha) {
		Group root = air.getUi_stage().getRoot();
		// The slider is found by exact position: the background is the untouchable actor at (40,
		// 240), and the knob is the other, touchable actor at x 40.
		Actor bg = GameDriver.find(root, a -> a.getX() == 40 && a.getY() == 240 && a.getTouchable() == Touchable.disabled);
		Actor knob = GameDriver.find(root, a -> a.getX() == 40 && a != bg && a.getTouchable() == Touchable.enabled);
		// Lowest knob y. For a 300-high, 40-wide background: 240 - 150 + 20 + 5 = 115, with a
		// range of 265, so alpha 0.5 gives 247.5.
		float y0 = 240 - bg.getHeight() / 2 + bg.getWidth() / 2 + 5;
		alpha = MathUtils.clamp(alpha, 0, 1);
		float y = y0 + alpha * (bg.getHeight() - bg.getWidth() + 5);
		InputProcessor in = Gdx.input.getInputProcessor();
		in.touchDown(40, Math.round(480 - knob.getY()), 0, 0);
		d.step(1);
		in.touchDragged(40, Math.round(480 - y), 0);
		d.step(1);
		in.touchUp(40, Math.round(480 - y), 0, 0);
		d.step(1);
		// The drag must have set the helicopter's destY to within 1 of the height that alpha maps
		// to.
		assertEquals(PlaygroundAir.heightAlphaToY(alpha), pg.playerBehavior.destY, 1);
	}
}
