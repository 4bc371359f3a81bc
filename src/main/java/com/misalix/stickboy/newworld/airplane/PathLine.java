/*
 * Actor that previews a falling path as a row of dots from the spot3 region. on_press resets the
 * motion and shows the actor; on_release resets it and hides it. While visible, act weakens the
 * downward acceleration over time. draw then steps a copy of the velocity forward from the actor's
 * position, drawing one dot per step until x goes below 0 or a dot has been drawn below y 0.
 */
package com.misalix.stickboy.newworld.airplane;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.misalix.common.Utils;

public class PathLine extends Actor {
    TextureRegion region;
    ShapeRenderer renderer;

    float offsetX, offsetY;
    float vx, vy;
    float ax, ay;
    /**
     * Starting velocity and acceleration restored by reset. vx, vy, ax and ay are the live values
     * that draw_ball and the accessors read.
     */
    final float VX = -300;
    final float VY = 0;
    final float ACC_X = 0;
    final float ACC_Y = -500f;
    /**
     * Scaled time since the last reset, advanced only while the actor is visible and the
     * acceleration is nonzero.
     */
    float elapsed_;


    public float accx() {
        return ax;
    }

    public float accy() {
        return ay;
    }

    public PathLine() {
        region = Utils.load_get("ca.atlas").findRegion("spot3");
        // The path starts 10 units left of the actor's x and at its y.
        offsetX = -10f;
        offsetY = 0;

        // Runs before hiding, so even a never-pressed instance holds valid starting values.
        reset();
        setVisible(false);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (!isVisible()) {
            return;
        }

        update_path(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (!isVisible())
            return;
        // Tints every dot with the actor's colour, white after reset. The batch colour is not
        // restored afterwards.
        batch.setColor(getColor());
        draw_ball(batch, parentAlpha);
    }

    void draw_ball(Batch batch, float parentAlpha) {
        float width = region.getRegionWidth();
        float height = region.getRegionHeight();

        float originX = width / 2;
        float originY = height / 2;

        float x = getX() + offsetX;
        float y = getY() + offsetY;

        float vx = this.vx;
        float vy = this.vy;
        // With the starting values, each step moves x by -300*0.06 = -18. y moves by 0, then -1.8,
        // then -3.6, with each step's drop growing by 500*0.06*0.06 = 1.8.
        float timeStep = 0.06f;

        // integrate the trajectory step by step until it leaves the screen
        while (x >= 0) {
            batch.draw(region, x, y, originX, originY, width, height,
                    1, 1, 0);

            // The dot that first goes below 0 is still drawn before returning, so the path visibly
            // crosses the bottom edge.
            if (y < 0) return;
            x += vx * timeStep;
            y += vy * timeStep;
            vx += ax * timeStep;
            vy += ay * timeStep;
        }
    }

    void draw_shape(SpriteBatch batch, float parentAlpha) {
        batch.end();

        if (renderer == null) {
            renderer = new ShapeRenderer();
        }
        Matrix4 mat = batch.getProjectionMatrix();
        renderer.setProjectionMatrix(mat);
        renderer.setTransformMatrix(batch.getTransformMatrix());
        ShapeRenderer.ShapeType type = ShapeRenderer.ShapeType.Line;

        renderer.begin(type);

        renderer.end();

        batch.begin();
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public void on_press() {
        reset();
        setVisible(true);

    }

    public void on_release() {
        reset();
        setVisible(false);
    }

    public void reset() {
        vx = VX;
        vy = VY;
        ax = ACC_X;
        ay = ACC_Y;
        elapsed_ = 0;
        setColor(Color.WHITE);
    }

    void update_path(float delta) {
        // Once the acceleration has been zeroed, no further update runs and the preview stays a
        // straight line until the next reset.
        if (ay == 0) {
            return;
        }
        // the time used is the one before this step's advance
        float t = 0.5f + elapsed_;
        // Scaled time runs 1.5 times faster than real time.
        elapsed_ += delta * 1.5f;
        // gravity weakens over time until it is dropped entirely
        ay = ACC_Y / (t > 1 ? t * t * t * t : t * t * t) + 0.8f;
        // Because of the +0.8 offset, this cut-off is reached once t^4 is about 556, at t near
        // 4.86. That is roughly 2.9 seconds of visible time after a press.
        if (ay >= -0.1f) {
            ay = 0;
        }
    }

    public float vx() {
        return vx;
    }

    public float vy() {
        return vy;
    }
}
