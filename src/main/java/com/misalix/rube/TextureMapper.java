/*
 * Declares a single lookup from an image name to a texture region.
 */
package com.misalix.rube;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

public interface TextureMapper {
    TextureRegion mapR(String imageName);
}
