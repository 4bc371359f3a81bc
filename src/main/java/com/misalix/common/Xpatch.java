package com.misalix.common;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * A horizontal 3-slice: the left and right caps keep their width, the middle stretches. It is
 * drawn at its natural height, with its own anchor (a fraction of the drawn size) at the given
 * point.
 */
public class Xpatch {
	private final TextureRegion left, middle, right;
	private final int leftWidth, rightWidth;
	private final float height;
	private final TextureRegion part = new TextureRegion();
	private float anchorX, anchorY;

	/**
	 * Needs l + r no larger than the region width, since the middle slice gets w - l - r.
	 */
	private Xpatch(TextureRegion region, int l, int r) {
		int w = region.getRegionWidth(), h = region.getRegionHeight();
		left = new TextureRegion(region, 0, 0, l, h);
		middle = new TextureRegion(region, l, 0, w - l - r, h);
		right = new TextureRegion(region, w - r, 0, r, h);
		leftWidth = l;
		rightWidth = r;
		height = h;
	}

	public static Xpatch create(TextureRegion region, int left, int right) {
		return new Xpatch(region, left, right);
	}

	public float getHeight() {
		return height;
	}

	public void setAnchorXY(float ax, float ay) {
		anchorX = ax;
		anchorY = ay;
	}

	public void setAnchorX(float ax) {
		anchorX = ax;
	}

	public void setAnchorY(float ay) {
		anchorY = ay;
	}

	/** Draws the patch width wide, its anchor at (x, y). */
	public void draw(Batch b, float x, float y, float width) {
		drawCut(b, x, y, width, width, 1, 1, 0);
	}

	/**
	 * Lays the patch out width wide, its anchor at (x, y), and draws only its leftmost cutWidth,
	 * scaled and rotated about (x, y).
	 */
	public void drawCut(Batch b, float x, float y, float width, float cutWidth, float scaleX, float scaleY, float rotation) {
		// A zero or negative width or cut draws nothing. This also keeps the cap sharing below
		// from dividing by zero.
		if (width <= 0 || cutWidth <= 0) return;
		float l = leftWidth, r = rightWidth;
		if (l + r > width) {
			// Too short for both caps: they share the width.
			l = width * leftWidth / (leftWidth + rightWidth);
			r = width - l;
		}
		// The unrotated bottom-left corner of the whole layout. Each piece is placed from it by
		// its offset.
		float x0 = x - anchorX * width, y0 = y - anchorY * height;
		drawPart(b, left, x0, l, 0, cutWidth, x, y, scaleX, scaleY, rotation);
		drawPart(b, middle, x0, width - l - r, l, cutWidth, x, y, scaleX, scaleY, rotation);
		drawPart(b, right, x0, r, width - r, cutWidth, x, y, scaleX, scaleY, rotation);
	}

	private void drawPart(Batch b, TextureRegion piece, float x0, float w, float offset, float cutWidth,
			float px, float py, float sx, float sy, float rot) {
		// The part of this piece left of the cut. Example: the middle at offset 10, 30 wide, with
		// cut 25 shows 15.
		float shown = Math.min(w, cutWidth - offset);
		if (shown <= 0) return;
		TextureRegion t = piece;
		if (shown < w) {
			// part is scratch, shared by all pieces. Batch.draw reads the region's coordinates
			// during the call, so reusing it is enough.
			part.setRegion(piece);
			// Only the right texture edge moves, in proportion: showing 15 of 30 keeps the left
			// half of the U range.
			part.setU2(piece.getU() + (piece.getU2() - piece.getU()) * shown / w);
			t = part;
		}
		float dx = x0 + offset, dy = py - anchorY * height;
		// The origin is given from each piece's corner to (px, py), so all pieces scale and rotate
		// about one point and stay joined.
		b.draw(t, dx, dy, px - dx, py - dy, shown, height, sx, sy, rot);
	}
}
