/*
 * Swings a hook-and-chain image around a pivot above its actor. Each update turns the actor by
 * degree_speed degrees per second and keeps its rotation in [0, 360). The constructor creates the
 * actor and attaches this behavior plus an Image that draws the region rotated about a point
 * rotate_radius above its bottom edge. After setDead, the actor is removed once its rotation lies
 * between 100 and 260 degrees.
 */
package com.misalix.stickboy.newworld.kongfu;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.misalix.common.Utils;
import com.misalix.components.BaseBehavior;
import com.misalix.components.ComponentActor;
import com.misalix.components.Image;
import com.misalix.stickboy.data.Objects;

/**
 * circle stick and chain and hook， 滑动的范围
 */
public class Jz extends BaseBehavior{
    // distance from the actor's position up to the rotation pivot
    float rotate_radius = 620f;
    // degree speed of rotate
    float degree_speed;
    /**
     * flipX mirrors the drawn region; dead only takes effect in update.
     */
    boolean dead, flipX;

    Jz(float degree_speed){
        this.degree_speed = degree_speed;
        dead = false;

        // setup actor
        ComponentActor ca = Objects.getCA();
        ca.addComponent(this);
        Image image = new Image(){
            @Override
            public void drawRegion(Batch batch, float delta){
                TextureRegion tr = getRegion();
                final ComponentActor ca = getActor();
                float width = ca.getWidth();
                float height = ca.getHeight();
                float dx = width * getAnchorX();
                // The drawing origin is horizontally centered and rotate_radius above the bottom
                // edge, so rotation and the 0.7 scale act about that point.
                float dy = Jz.this.rotate_radius;
                float x = ca.getX() - dx;
                float y = ca.getY() - getAnchorY() * height;
                // The region is flipped back after drawing, so it is left unflipped for other
                // users.
                if(Jz.this.flipX){ tr.flip(true, false); }
                batch.draw(tr,
                    x, y, dx, dy,
                    width, height, ca.getScaleX(), ca.getScaleY(),
                    ca.getRotation()
                );
                if(Jz.this.flipX){ tr.flip(true, false); }
            }
        };
        image.setRegion(Utils.load_get("kongfu.atlas").findRegion("gouzi2"));
        image.setAnchor(0.5f, 0);
        ca.addComponent(image);
        ca.setPosition(400, 14);
        ca.setScale(0.7f);
    }

    boolean isDead(){ return dead; }
    void setDead(){ dead = true; }

    @Override
    public void update(float delta) {
        final ComponentActor ca = getActor();
        float r = ca.getRotation();
        r += degree_speed * delta;
        // Only one wrap is applied, so a single frame's turn must stay under 360 degrees for the
        // rotation to stay in range.
        if(r >= 360){ r -= 360; }
        else if(r < 0){
            r += 360;
        }
        ca.setRotation(r);
        if(dead && r > 100 && r < 260){
            ca.addAction(Actions.removeActor());
        }
        Thread.currentThread().getContextClassLoader();
    }
}
