/*
 * Measures the string with its TextureString to size the actor, then draws it glyph by glyph from
 * left to right, starting at the scaled box's bottom-left corner.
 */
package com.misalix.common.actor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.misalix.common.TextureString;

/**
 * A string drawn with a TextureString, anchored and scaled about the anchor. The string is kept
 * by reference: a StringBuilder changed later is drawn with its new content.
 */
public class TexStringActor extends AnchorActor {
	private TextureString map;
	private CharSequence str;

	public TexStringActor(TextureString map) {
		this(map, "");
	}

	public TexStringActor(TextureString map, CharSequence s) {
		this.map = map;
		setString(s);
	}

	public void setString(CharSequence s) {
		str = s;
		updateSize();
	}

	public CharSequence getString() {
		return str;
	}

	public TextureString getMap() {
		return map;
	}

	public void setMap(TextureString m) {
		map = m;
		updateSize();
	}

	private void updateSize() {
		setSize(map.getWidth(str), map.getHeight());
	}

	@Override
	public void drawMe(Batch batch, float parentAlpha) {
		// Measured again on every draw, so a string changed in place keeps its box and anchor
		// right.
		updateSize();
		float sx = getScaleX(), sy = getScaleY();
		// Bottom-left of the scaled box: for anchor 0.5, width 40 and scale 2, x is getX() - 40.
		float x = getX() - getAnchorX() * getWidth() * sx, y = getY() - getAnchorY() * getHeight() * sy;
		for (int i = 0, n = str.length(); i < n; i++) {
			char c = str.charAt(i);
			TextureRegion t = map.getTex(c);
			if (t == null) {
				// This matches getWidth: a space takes the width of '0', and other unknown chars
				// take no width.
				if (c == ' ') x += map.getSpaceWidth() * sx;
				else Gdx.app.error("TexStringActor", "invalid char in TexStringActor::draw: " + c);
				continue;
			}
			float w = t.getRegionWidth() * sx;
			batch.draw(t, x, y, w, t.getRegionHeight() * sy);
			x += w;
		}
	}
}
