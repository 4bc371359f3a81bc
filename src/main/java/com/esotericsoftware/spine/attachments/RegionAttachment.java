package com.esotericsoftware.spine.attachments;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

/** A textured rectangle placed in its bone's space: centred at x, y, rotated and scaled, width by height in size. */
public class RegionAttachment extends Attachment {
	final String path;
	/**
	 * When null, SkeletonRenderer skips the attachment.
	 */
	TextureRegion region;
	/**
	 * Rotation is in degrees, and the renderer converts it. Scale defaults to 1; width and height
	 * are sizes before scaling.
	 */
	float x, y, rotation, scaleX = 1, scaleY = 1, width, height;

	public RegionAttachment (String name, String path) {
		super(name);
		this.path = path;
	}

	public String getPath () {
		return path;
	}

	public TextureRegion getRegion () {
		return region;
	}

	public void setRegion (TextureRegion region) {
		this.region = region;
	}

	public float getX () {
		return x;
	}

	public float getY () {
		return y;
	}

	public float getRotation () {
		return rotation;
	}

	public float getScaleX () {
		return scaleX;
	}

	public float getScaleY () {
		return scaleY;
	}

	public float getWidth () {
		return width;
	}

	public float getHeight () {
		return height;
	}

	/** Sets what the skeleton JSON gives: x, y, rotation, scaleX, scaleY, width, height. */
	public void set (float x, float y, float rotation, float scaleX, float scaleY, float width, float height) {
		this.x = x;
		this.y = y;
		this.rotation = rotation;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.width = width;
		this.height = height;
	}
}
