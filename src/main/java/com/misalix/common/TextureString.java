package com.misalix.common;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.IntMap;

/**
 * A bitmap "font" made of atlas regions, one per character.
 */
public class TextureString {
	private final IntMap<TextureRegion> glyphs = new IntMap<TextureRegion>();
	private float height;

	/** Maps '0'..'9' to the regions prefix+"0" .. prefix+"9". */
	public TextureString addDigits(TextureAtlas atlas, String prefix) {
		for (int d = 0; d <= 9; d++) {
			// add skips a missing region, so an atlas with only some digits still maps the digits
			// it has.
			add((char) ('0' + d), atlas.findRegion(prefix + d));
		}
		return this;
	}

	public TextureString add(char c, TextureRegion r) {
		if (r != null) {
			glyphs.put(c, r);
			// The height only grows: it stays the tallest glyph ever added, even after that glyph
			// is replaced.
			height = Math.max(height, r.getRegionHeight());
		}
		return this;
	}

	public TextureRegion getTex(char c) {
		return glyphs.get(c);
	}

	/** The advance of a space: the width of '0'. */
	public float getSpaceWidth() {
		// Without a '0' glyph a space takes no width.
		TextureRegion zero = glyphs.get('0');
		return zero == null ? 0 : zero.getRegionWidth();
	}

	/** The tallest glyph. */
	public float getHeight() {
		return height;
	}

	/** Sum of the glyph widths; a space counts getSpaceWidth(), other unknown chars nothing. */
	public float getWidth(CharSequence s) {
		float w = 0;
		if (s == null) return w;
		for (int i = 0, n = s.length(); i < n; i++) {
			char c = s.charAt(i);
			TextureRegion r = glyphs.get(c);
			// Any other char with no glyph adds nothing, as TexStringActor also draws it.
			if (r != null) w += r.getRegionWidth();
			else if (c == ' ') w += getSpaceWidth();
		}
		return w;
	}
}
