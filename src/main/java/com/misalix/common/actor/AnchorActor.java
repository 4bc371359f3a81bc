package com.misalix.common.actor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;

/**
 * An actor whose position is its anchor point: the anchor (ax, ay), fractions of the size,
 * (0.5, 0.5) by default, sits at (getX(), getY()), so the drawn box starts at
 * (x - ax*w, y - ay*h). Hit-testing uses that same box around the anchor. Subclasses draw
 * themselves in drawMe, with the batch already tinted by the actor's colour.
 */
public class AnchorActor extends Actor {
	private float anchorX = 0.5f, anchorY = 0.5f;

	/** Sets the anchor; the position stays. */
	public void setAnchor(float ax, float ay) {
		anchorX = ax;
		anchorY = ay;
	}

	public void setAnchorX(float ax) {
		anchorX = ax;
	}

	public void setAnchorY(float ay) {
		anchorY = ay;
	}

	public float getAnchorX() {
		return anchorX;
	}

	public float getAnchorY() {
		return anchorY;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		Color c = getColor();
		// parentAlpha is folded into the alpha here, so drawMe gets a batch that is already faded.
		batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);
		drawMe(batch, parentAlpha);
	}

	/** Draws the actor; the batch colour is already set. Nothing here. */
	public void drawMe(Batch batch, float parentAlpha) {
	}

	@Override
	public Actor hit(float x, float y, boolean touchable) {
		// When touchability counts, only an enabled actor is hit, and a disabled one or a
		// childrenOnly one refuses.
		if (touchable && getTouchable() != Touchable.enabled) return null;
		if (!isVisible()) return null;
		float w = getWidth(), h = getHeight();
		// x and y are local, with (0, 0) at the anchor point. Example: 100x40 at anchor 0.5
		// answers for x in [-50, 50) and y in [-20, 20).
		float x0 = -anchorX * w, y0 = -anchorY * h;
		return x >= x0 && x < x0 + w && y >= y0 && y < y0 + h ? this : null;
	}
}
