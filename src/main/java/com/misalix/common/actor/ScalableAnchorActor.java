package com.misalix.common.actor;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.misalix.common.action.SettableProtocol;

/**
 * A texture region drawn anchored, scaled and rotated about its origin (measured from the drawn
 * bottom-left corner; the centre by default, and again after each size change). The size follows
 * the region.
 */
public class ScalableAnchorActor extends AnchorActor implements SettableProtocol {
	protected TextureRegion region;
	private boolean flipX, flipY;

	/** A null region gives an empty actor (size 0) that draws nothing. */
	public ScalableAnchorActor(TextureRegion region) {
		setTextureRegion(region);
	}

	public TextureRegion getTextureRegion() {
		return region;
	}

	/** Replaces the region; the size becomes the region's size. */
	@Override
	public void setTextureRegion(TextureRegion r) {
		region = r;
		// A null region leaves the size as it was, which is 0 for a new actor.
		if (r != null) setSize(r.getRegionWidth(), r.getRegionHeight());
	}

	/** A new size re-centres the origin; callers that want another origin set it afterwards. */
	@Override
	protected void sizeChanged() {
		// setSize calls this, so every new region puts the origin back at the centre. Set any
		// other origin after the region.
		setOrigin(getWidth() / 2, getHeight() / 2);
	}

	public void setFlipX(boolean flip) {
		flipX = flip;
	}

	public void setFlipY(boolean flip) {
		flipY = flip;
	}

	public void setAlpha(float a) {
		getColor().a = a;
	}

	@Override
	public void drawMe(Batch batch, float parentAlpha) {
		if (region == null) return;
		float w = getWidth(), h = getHeight();
		// Flip for this draw only: the region may be shared.
		region.flip(flipX, flipY);
		// The origin is measured from the drawn corner, so the centred origin is the anchor point
		// only at anchor (0.5, 0.5).
		batch.draw(region, getX() - getAnchorX() * w, getY() - getAnchorY() * h, getOriginX(), getOriginY(),
				w, h, getScaleX(), getScaleY(), getRotation());
		// flip toggles, so this second call undoes the first. Both calls must use the same flags.
		region.flip(flipX, flipY);
	}
}
