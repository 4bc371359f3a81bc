/*
 * Builds region and mesh attachments and gives each one, as it is made, the atlas region found
 * under its path. Both go through findRegion, so neither method ever returns an attachment without
 * a region.
 */
package com.esotericsoftware.spine.attachments;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.esotericsoftware.spine.Skin;

/** Finds each attachment's region in an atlas by the attachment's path. */
public class AtlasAttachmentLoader implements AttachmentLoader {
	private final TextureAtlas atlas;

	public AtlasAttachmentLoader (TextureAtlas atlas) {
		this.atlas = atlas;
	}

	public RegionAttachment newRegionAttachment (Skin skin, String name, String path) {
		RegionAttachment attachment = new RegionAttachment(name, path);
		attachment.setRegion(findRegion(name, path));
		return attachment;
	}

	public SkinnedMeshAttachment newSkinnedMeshAttachment (Skin skin, String name, String path) {
		SkinnedMeshAttachment attachment = new SkinnedMeshAttachment(name, path);
		attachment.setRegion(findRegion(name, path));
		return attachment;
	}

	/**
	 * Looks the region up by path, not by name. If the atlas has no region under that path, it
	 * throws with both strings in the message instead of returning null.
	 */
	private AtlasRegion findRegion (String name, String path) {
		AtlasRegion region = atlas.findRegion(path);
		if (region == null) throw new RuntimeException("Region not found in atlas: " + path + " (attachment: " + name + ")");
		return region;
	}
}
