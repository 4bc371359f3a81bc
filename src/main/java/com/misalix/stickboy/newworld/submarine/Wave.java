/*
 * Scrolls a texture horizontally without end by drawing it twice, side by side, and keeping its x
 * within one texture width.
 */
package com.misalix.stickboy.newworld.submarine;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.misalix.common.actor.ScalableAnchorActor;

public class Wave extends ScalableAnchorActor {
    float speed; // v = ds/dt

    public Wave(TextureRegion region) {
        super(region);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // Wraps x into the range [-width, 0]. Example with width 100: x 250 goes to 150, then 50,
        // and the final subtraction gives -50. x -130 becomes -30. x 0 stays 0. The two draws then
        // cover [x, x + 200].
        float dx = speed * delta;
        float x = getX() + dx;
        if (x < 0) {
            while (region.getRegionWidth() + x < 0) {
                x += region.getRegionWidth();
            }
        } else if (x > 0) {
            while (x - region.getRegionWidth() > 0) {
                x -= region.getRegionWidth();
            }
            x = x - region.getRegionWidth();
        }
        setX(x);
    }

    @Override
    public void drawMe(Batch batch, float parentAlpha) {
        float x = getX(), y = getY();
        batch.draw(region, x, y);
        batch.draw(region, x + region.getRegionWidth(), y);
    }
}
