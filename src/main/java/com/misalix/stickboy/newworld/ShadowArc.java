/*
 * Draws a translucent black pie sector of radius 80 at the actor position, starting at 90 degrees
 * and sweeping by the actor's rotation.
 */
package com.misalix.stickboy.newworld;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class ShadowArc extends Actor {
    ShapeRenderer renderer = new ShapeRenderer();

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The sprite batch is ended before ShapeRenderer draws and restarted after, since the two
        // cannot be active together; blending is enabled so the 0.7 alpha shows.
        batch.end();
        Gdx.gl.glEnable(GL20.GL_BLEND);
        renderer.setProjectionMatrix(batch.getProjectionMatrix());
        renderer.setTransformMatrix(batch.getTransformMatrix());
        renderer.begin(ShapeRenderer.ShapeType.Filled);
        renderer.setColor(0.0F, 0.0F, 0.0F, 0.7F);

        float angle = getRotation();

        float radius = 80;

        // 扇形的段数随角度增加, 至少 20 段
        int segs = (int)Math.max(20.0F, angle / 360.0F * 800.0F);
        // A 90 degree sweep gives 200 segments, while 5 degrees computes 11 and is raised to 20.
        renderer.arc(getX(), getY(), radius, 90, angle, segs);
        renderer.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
        batch.begin();
    }
}
