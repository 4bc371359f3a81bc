package com.misalix.common.ui.button;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * A button drawn bigger by its scale factor while it is held. The factor applies at draw time
 * only, so scale actions on the button keep working.
 */
public class MyScaleButton extends MyBaseButton {
	private float scaleFactor = 1.1f;

	public MyScaleButton(TextureRegion region) {
		setTextureRegion(region);
	}

	public MyScaleButton setScaleFactor(float f) {
		scaleFactor = f;
		return this;
	}

	public float getScaleFactor() {
		return scaleFactor;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (!pressed) {
			super.draw(batch, parentAlpha);
			return;
		}
		float sx = getScaleX(), sy = getScaleY();
		// The factor is set only around super.draw and then undone, so getScale and scale actions
		// never see it. Example: scale 2 with factor 1.1 draws at 2.2.
		setScale(sx * scaleFactor, sy * scaleFactor);
		super.draw(batch, parentAlpha);
		setScale(sx, sy);
	}
}
