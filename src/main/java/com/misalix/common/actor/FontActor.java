package com.misalix.common.actor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;

/**
 * A line of BitmapFont text, anchored; the size is the text's bounds. The actor's colour and
 * scale (about the anchor) apply to this draw only, since the font is shared.
 */
public class FontActor extends AnchorActor {
	private final BitmapFont font;
	private final GlyphLayout layout = new GlyphLayout();
	private final Color oldColor = new Color();
	private CharSequence str = "";

	public FontActor(BitmapFont font) {
		this(font, "");
	}

	public FontActor(BitmapFont font, CharSequence text) {
		this.font = font;
		setStr(text);
	}

	public void setStr(CharSequence s) {
		str = s;
		layout.setText(font, s);
		// The size is the unscaled bounds, and the actor's scale is applied only when drawing.
		setSize(layout.width, layout.height);
	}

	@Override
	public void drawMe(Batch batch, float parentAlpha) {
		float sx = getScaleX(), sy = getScaleY();
		// BitmapFont refuses a zero scale, so a zero-scaled actor draws nothing.
		if (sx == 0 || sy == 0) return;
		float w = getWidth(), h = getHeight();
		// Example: anchor 0.5, width 60 and scale 2 start the text 60 left of x.
		float x = getX() - getAnchorX() * w * sx, y = getY() - getAnchorY() * h * sy;
		// The font's own scale and colour are saved and restored afterwards, and the actor's scale
		// multiplies the font's scale.
		float oldSx = font.getScaleX(), oldSy = font.getScaleY();
		oldColor.set(font.getColor());
		Color c = getColor();
		font.setColor(c.r, c.g, c.b, c.a * parentAlpha);
		font.getData().setScale(oldSx * sx, oldSy * sy);
		// BitmapFont draws from the top of the text.
		font.draw(batch, str, x, y + h * sy);
		font.getData().setScale(oldSx, oldSy);
		font.setColor(oldColor);
	}
}
