package com.esotericsoftware.spine;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

/** A bone of a skeleton: its local pose and, after {@link Skeleton#updateWorldTransform()}, its transform relative to the
 * skeleton's origin (the skeleton's x and y are not part of it). */
public class Bone {
	final BoneData data;
	final Skeleton skeleton;
	final Bone parent;
	float x, y, rotation, scaleX, scaleY;

	float worldX, worldY, worldRotation, worldScaleX, worldScaleY;
	boolean worldFlipX, worldFlipY;
	float m00, m01, m10, m11;

	Bone (BoneData data, Skeleton skeleton, Bone parent) {
		this.data = data;
		this.skeleton = skeleton;
		this.parent = parent;
		// World values stay 0 until the skeleton's updateWorldTransform runs.
		setToSetupPose();
	}

	void setToSetupPose () {
		x = data.x;
		y = data.y;
		rotation = data.rotation;
		scaleX = data.scaleX;
		scaleY = data.scaleY;
	}

	/** Parents must be updated first. The skeleton's flip mirrors the matrix, not the world rotation. */
	void updateWorldTransform () {
		Bone parent = this.parent;
		if (parent != null) {
			// The parent's matrix already carries the flip, so child positions mirror with it.
			worldX = x * parent.m00 + y * parent.m01 + parent.worldX;
			worldY = x * parent.m10 + y * parent.m11 + parent.worldY;
			if (data.inheritScale) {
				worldScaleX = parent.worldScaleX * scaleX;
				worldScaleY = parent.worldScaleY * scaleY;
			} else {
				worldScaleX = scaleX;
				worldScaleY = scaleY;
			}
			// Flip does not touch rotation; it is applied to the matrix below.
			worldRotation = data.inheritRotation ? parent.worldRotation + rotation : rotation;
			worldFlipX = parent.worldFlipX;
			worldFlipY = parent.worldFlipY;
		} else {
			worldFlipX = skeleton.flipX;
			worldFlipY = skeleton.flipY;
			// Only the root mirrors its own position; children get mirrored through the parent
			// matrix.
			worldX = worldFlipX ? -x : x;
			worldY = worldFlipY ? -y : y;
			worldScaleX = scaleX;
			worldScaleY = scaleY;
			worldRotation = rotation;
		}
		float radians = worldRotation * MathUtils.degreesToRadians;
		float cos = (float)Math.cos(radians), sin = (float)Math.sin(radians);
		// Columns are the bone's rotated and scaled axes. At 90 degrees with scale 1: m00 0, m10
		// 1, m01 -1, m11 0.
		m00 = cos * worldScaleX;
		m10 = sin * worldScaleX;
		m01 = -sin * worldScaleY;
		m11 = cos * worldScaleY;
		// Negating the row that yields x mirrors every transformed point across the y axis.
		if (worldFlipX) {
			m00 = -m00;
			m01 = -m01;
		}
		if (worldFlipY) {
			m10 = -m10;
			m11 = -m11;
		}
	}

	public BoneData getData () {
		return data;
	}

	public Bone getParent () {
		return parent;
	}

	public float getRotation () {
		return rotation;
	}

	public void setRotation (float rotation) {
		this.rotation = rotation;
	}

	public float getScaleX () {
		return scaleX;
	}

	public float getScaleY () {
		return scaleY;
	}

	public void setScale (float scaleX, float scaleY) {
		this.scaleX = scaleX;
		this.scaleY = scaleY;
	}

	public void setScale (float scale) {
		scaleX = scale;
		scaleY = scale;
	}

	public boolean getWorldFlipX () {
		return worldFlipX;
	}

	public boolean getWorldFlipY () {
		return worldFlipY;
	}

	/** In degrees, not mirrored by the skeleton's flip. */
	public float getWorldRotation () {
		return worldRotation;
	}

	public float getWorldScaleX () {
		return worldScaleX;
	}

	public float getWorldScaleY () {
		return worldScaleY;
	}

	public float getWorldX () {
		return worldX;
	}

	public float getWorldY () {
		return worldY;
	}

	/** Turns a point in this bone's space into the skeleton's space, in place.
	 * @return the given vector. */
	public Vector2 localToWorld (Vector2 local) {
		float x = local.x, y = local.y;
		local.x = x * m00 + y * m01 + worldX;
		local.y = x * m10 + y * m11 + worldY;
		return local;
	}

	public String toString () {
		return data.name;
	}
}
