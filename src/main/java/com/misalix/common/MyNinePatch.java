package com.misalix.common;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * A NinePatch with an anchor: (x, y) is the point at fraction (ax, ay) of the drawn size.
 */
public class MyNinePatch {
	private final NinePatch patch;
	private float anchorX, anchorY;

	public MyNinePatch(TextureRegion r, int left, int right, int top, int bottom) {
		patch = new NinePatch(r, left, right, top, bottom);
	}

	public void setAnchor(float ax, float ay) {
		anchorX = ax;
		anchorY = ay;
	}

	/**
	 * Example: anchor (0.5, 0.5), w 100 and h 40 at (200, 300) draw the box from (150, 280).
	 */
	public void draw(Batch b, float x, float y, float w, float h) {
		patch.draw(b, x - anchorX * w, y - anchorY * h, w, h);
	}
}
