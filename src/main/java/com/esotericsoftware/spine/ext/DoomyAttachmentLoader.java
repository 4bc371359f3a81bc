package com.esotericsoftware.spine.ext;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.esotericsoftware.spine.Skin;
import com.esotericsoftware.spine.attachments.AttachmentLoader;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.esotericsoftware.spine.attachments.SkinnedMeshAttachment;

/** Gives every attachment the one placeholder region it is made with, so a skeleton can be parsed before its atlas is
 * loaded; the real regions are bound later by path (see SkeletonData.mapAttachments). */
public class DoomyAttachmentLoader implements AttachmentLoader {
	/**
	 * Every attachment made by this loader shares this one region.
	 */
	private final TextureRegion region;

	public DoomyAttachmentLoader (TextureRegion region) {
		// Skin.mapAttachments keeps this region wherever the mapper returns null.
		this.region = region;
	}

	public RegionAttachment newRegionAttachment (Skin skin, String name, String path) {
		RegionAttachment attachment = new RegionAttachment(name, path);
		attachment.setRegion(region);
		return attachment;
	}

	public SkinnedMeshAttachment newSkinnedMeshAttachment (Skin skin, String name, String path) {
		SkinnedMeshAttachment attachment = new SkinnedMeshAttachment(name, path);
		attachment.setRegion(region);
		return attachment;
	}
}
