package com.esotericsoftware.spine.attachments;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

/** A textured triangle mesh whose vertices are weighted over several bones. For each vertex, {@link #getBones()} holds
 * the number of bones and then their indices in the skeleton, and {@link #getWeights()} holds x, y and weight for each of
 * those bones, in that bone's space. */
public class SkinnedMeshAttachment extends Attachment {
	final String path;
	/**
	 * When null, SkeletonRenderer skips the attachment.
	 */
	TextureRegion region;
	/**
	 * Example: 2, 0, 3, 1, 4 gives vertex 0 bones 0 and 3, and vertex 1 bone 4.
	 */
	int[] bones;
	float[] weights, uvs;
	/**
	 * Three vertex indices per triangle.
	 */
	short[] triangles;
	float width, height;

	public SkinnedMeshAttachment (String name, String path) {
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

	public int[] getBones () {
		return bones;
	}

	public float[] getWeights () {
		return weights;
	}

	/** Texture coordinates of each vertex within the region, 0..1, v downwards. */
	public float[] getUVs () {
		return uvs;
	}

	public short[] getTriangles () {
		return triangles;
	}

	/** Size of the image in the editor (the JSON's width and height). */
	public float getWidth () {
		return width;
	}

	public float getHeight () {
		return height;
	}

	/** Sets what the skeleton JSON gives. */
	public void set (int[] bones, float[] weights, float[] uvs, short[] triangles, float width, float height) {
		this.bones = bones;
		this.weights = weights;
		this.uvs = uvs;
		this.triangles = triangles;
		this.width = width;
		this.height = height;
	}
}
