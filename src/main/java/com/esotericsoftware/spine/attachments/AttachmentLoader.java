package com.esotericsoftware.spine.attachments;

import com.esotericsoftware.spine.Skin;

/** Makes the attachments that the skeleton JSON declares and gives them their region. An attachment that the loader
 * returns null for is left out of the skin. */
public interface AttachmentLoader {
	/**
	 * skin is the skin being built. path is what the region is looked up by.
	 */
	RegionAttachment newRegionAttachment (Skin skin, String name, String path);

	SkinnedMeshAttachment newSkinnedMeshAttachment (Skin skin, String name, String path);
}
