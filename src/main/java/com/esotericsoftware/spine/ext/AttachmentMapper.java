/*
 * Declares one lookup that resolves a string id to a TextureRegion through map.
 */
package com.esotericsoftware.spine.ext;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

/** 将SkeletonData中的attachemnt加载后、进行一定的变换*/
public interface AttachmentMapper {

	public abstract TextureRegion map(String id);

}
