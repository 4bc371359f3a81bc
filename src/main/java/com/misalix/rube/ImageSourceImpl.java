/*
 * Adapts a TextureAtlas to TextureMapper by looking regions up by name.
 */
package com.misalix.rube;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public final class ImageSourceImpl {

    private ImageSourceImpl() {}

    public static class AtlasMap implements TextureMapper {
        TextureAtlas ta;
        public AtlasMap(TextureAtlas ta) {
            this.ta = ta;
        }
        /**
         * findRegion returns null for unknown names, which ImageDrawer then skips.
         */
        @Override public TextureRegion mapR(String name) {
            return ta.findRegion(name);
        }
    }
}
