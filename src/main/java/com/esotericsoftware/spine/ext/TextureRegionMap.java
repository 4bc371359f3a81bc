/*
 * Declares one lookup, mapR, that resolves a region name to a TextureRegion.
 */
package com.esotericsoftware.spine.ext;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

public interface TextureRegionMap {
	TextureRegion mapR(String regionName);
}
