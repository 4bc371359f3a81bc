/*
 * Lets a caller hand any implementer a TextureRegion through one setter.
 */
package com.misalix.common.action;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

public interface SettableProtocol {
    public void setTextureRegion(TextureRegion region);
}
