/*
 * Callback that receives an ImageDrawer, a sprite batch and the physics-to-pixel scale.
 */
package com.misalix.rube;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public interface DrawProxy
{
    void draw(ImageDrawer world, SpriteBatch batch, float phy2pix);
}
