package com.misalix.components;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/** 图片渲染组件：在实体的位置、缩放、旋转处画一个区域。
 * The actor takes the region's size, and its position is the anchor point of the drawn image
 * (the centre unless setAnchor says otherwise), which is also the pivot of scale and rotation.
 */
public class Image extends RenderComponent {

	TextureRegion region;
	boolean flipX, flipY;
	float anchorX = 0.5f, anchorY = 0.5f;

	public TextureRegion getRegion() {
		return region;
	}

	public void setRegion(TextureRegion region) {
		this.region = region;
		// With no actor yet, the size is set later, on enter.
		fitActor();
	}

	public void setFlipX(boolean flipX) {
		this.flipX = flipX;
	}

	public void setFlipY(boolean flipY) {
		this.flipY = flipY;
	}

	public void setAnchor(float ax, float ay) {
		anchorX = ax;
		anchorY = ay;
	}

	public float getAnchorX() {
		return anchorX;
	}

	public float getAnchorY() {
		return anchorY;
	}

	private void fitActor() {
		ComponentActor actor = getActor();
		if(actor != null && region != null) {
			actor.setSize(region.getRegionWidth(), region.getRegionHeight());
		}
	}

	@Override
	public void enter() {
		super.enter();
		// Sizing again here covers a region that was set before the component had an actor.
		fitActor();
	}

	/**
	 * Tints the batch with the actor's colour, its alpha times parentAlpha, then draws the region.
	 */
	@Override
	public void draw(Batch batch, float parentAlpha) {
		ComponentActor actor = getActor();
		if(actor == null || region == null) {
			return;
		}
		Color c = actor.getColor();
		batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);
		drawRegion(batch, parentAlpha);
	}

	public void drawRegion(Batch batch, float parentAlpha) {
		ComponentActor actor = getActor();
		float w = actor.getWidth();
		float h = actor.getHeight();
		// Example: 64x32 at the default anchor pivots at (32, 16), which is the actor's position.
		float ox = w * anchorX;
		float oy = h * anchorY;
		// A flip is a negative scale about the anchor, so the region itself is never changed.
		batch.draw(region, actor.getX() - ox, actor.getY() - oy, ox, oy, w, h,
				flipX ? -actor.getScaleX() : actor.getScaleX(),
				flipY ? -actor.getScaleY() : actor.getScaleY(),
				actor.getRotation());
	}

	@Override
	public void reset() {
		super.reset();
		region = null;
		flipX = flipY = false;
		// The anchor goes back to the centre, so a pooled component starts like a new one.
		anchorX = anchorY = 0.5f;
	}
}
