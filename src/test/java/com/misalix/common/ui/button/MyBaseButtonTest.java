/*
 * Sends real touch events to a MyScaleButton on an 800×480 stage and checks that the clicker
 * receives the id 7 given to setClicker only for a press and release inside the button. The
 * button's 100×40 region positioned at (400, 240) puts 440 inside it and 460 outside, which
 * matches the button being centred on its position.
 */
package com.misalix.common.ui.button;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.misalix.testing.NullGL;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** A button's clicker fires on a tap inside it, and not on one outside. */
public class MyBaseButtonTest {
	final List<Integer> clicks = new ArrayList<>();
	Stage stage;

	/**
	 * Positions are given in stage coordinates and converted to screen coordinates, because
	 * touchDown and touchUp take screen pixels. Each touch uses its own pointer id.
	 */
	void touch(int pointer, float downX, float downY, float upX, float upY) {
		Vector2 down = stage.stageToScreenCoordinates(new Vector2(downX, downY));
		Vector2 up = stage.stageToScreenCoordinates(new Vector2(upX, upY));
		stage.touchDown((int) down.x, (int) down.y, pointer, 0);
		stage.touchUp((int) up.x, (int) up.y, pointer, 0);
		// The click comes one frame after the release.
		stage.act(0.016f);
		stage.act(0.016f);
	}

	@Test
	public void theClickerFiresOnATapInsideOnly() {
		NullGL.headless();
		stage = new Stage(new StretchViewport(800, 480), new SpriteBatch());
		Texture texture = new Texture(new Pixmap(128, 64, Pixmap.Format.RGBA8888));
		MyBaseButton button = new MyScaleButton(new TextureRegion(texture, 0, 0, 100, 40))
				.setClicker((b, id) -> clicks.add(id), 7);
		button.setPosition(400, 240);
		stage.addActor(button);

		// The press and release at (440, 250) both lie inside the button.
		touch(0, 440, 250, 440, 250);
		assertEquals(List.of(7), clicks);

		touch(1, 460, 240, 460, 240);
		// Pressed at the centre but released 200 to the right, outside the button.
		touch(2, 400, 240, 600, 240);
		assertEquals("a tap outside, and a press dragged out before release", List.of(7), clicks);
	}
}
