/*
 * Checks that anchored actors place both their drawing and their hit area around an anchor point.
 * The batch is a proxy that records the float arguments of each TextureRegion draw instead of
 * rendering anything. With the default anchor a sprite is centred on its position, and after
 * setAnchor(0, 0) its position is the lower-left corner. A TexStringActor anchored at (1, 0) ends
 * at its position whatever its scale, and it reads its StringBuilder at draw time.
 */
package com.misalix.common.actor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.misalix.common.TextureString;
import com.misalix.testing.NullGL;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** Anchored actors draw and take touches around their anchor point. */
public class AnchorActorTest {
	/** The float arguments of every batch.draw(TextureRegion, ...) call. */
	final List<float[]> draws = new ArrayList<>();
	Batch batch;
	Texture texture;

	@Before
	public void setUp() {
		NullGL.headless();
		texture = new Texture(new Pixmap(256, 64, Pixmap.Format.RGBA8888));
		// The proxy returns false, 0 or 0f for primitive return types, because returning null for
		// a boolean, int or float method would fail on unboxing.
		batch = (Batch) Proxy.newProxyInstance(Batch.class.getClassLoader(), new Class<?>[] {Batch.class},
				(proxy, m, args) -> {
					if (m.getName().equals("draw") && args[0] instanceof TextureRegion) {
						float[] f = new float[args.length - 1];
						for (int i = 1; i < args.length; i++) f[i - 1] = ((Number) args[i]).floatValue();
						draws.add(f);
					}
					Class<?> r = m.getReturnType();
					if (r == boolean.class) return false;
					if (r == int.class) return 0;
					if (r == float.class) return 0f;
					return null;
				});
	}

	@Test
	public void aSpriteIsCentredOnItsAnchorUnlessTheAnchorMoves() {
		ScalableAnchorActor a = new ScalableAnchorActor(new TextureRegion(texture, 0, 0, 100, 40));
		a.setPosition(400, 240);
		Stage stage = new Stage(new StretchViewport(800, 480), batch);
		stage.addActor(a);

		a.draw(batch, 1);
		// For a 100×40 region centred at (400, 240), x = 400 − 50 = 350 and y = 240 − 20 = 220.
		// The origin is at half the size (50, 20), followed by width 100, height 40, scale 1 and
		// rotation 0.
		assertArrayEquals(new float[] {350, 220, 50, 20, 100, 40, 1, 1, 0}, draws.get(0), 0);
		// The hit area spans 350 to 450 across and 220 to 260 up, so 451 and 261 fall just outside
		// it.
		assertSame(a, stage.hit(351, 221, true));
		assertSame(a, stage.hit(449, 259, true));
		assertNull(stage.hit(451, 240, true));
		assertNull(stage.hit(400, 261, true));

		a.setAnchor(0, 0);
		// Moving the anchor leaves the position at 400, so the sprite moves rather than the actor.
		assertEquals(400, a.getX(), 0);
		a.draw(batch, 1);
		assertArrayEquals(new float[] {400, 240, 50, 20, 100, 40, 1, 1, 0}, draws.get(1), 0);
		assertSame(a, stage.hit(401, 241, true));
		// With the lower-left anchor the hit area now starts at 400, so 399 misses.
		assertNull(stage.hit(399, 241, true));
	}

	@Test
	public void aRightAnchoredStringEndsAtItsAnchorAtAnyScaleAndShowsLaterEdits() {
		TextureString digits = new TextureString();
		for (int d = 0; d <= 9; d++) digits.add((char) ('0' + d), new TextureRegion(texture, 20 * d, 0, 20, 30));
		StringBuilder sb = new StringBuilder("12");
		TexStringActor t = new TexStringActor(digits, sb);
		t.setAnchor(1, 0);
		t.setPosition(300, 100);
		t.setScale(2);
		// Two glyphs of width 20 give 40. The width stays unscaled even at scale 2.
		assertEquals(40, t.getWidth(), 0);

		sb.append('3');
		t.drawMe(batch, 1);
		assertEquals(3, draws.size());
		// After '3' is appended, three glyphs of 40×60 make a string 120 wide. Its right edge sits
		// at 300, so the first glyph starts at 180 and the third at 260.
		assertArrayEquals(new float[] {180, 100, 40, 60}, draws.get(0), 0);
		assertArrayEquals(new float[] {260, 100, 40, 60}, draws.get(2), 0);
	}
}
