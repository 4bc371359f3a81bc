/*
 * Draws a texture region as a four-corner quad that follows a Box2D body's position and rotation,
 * scaled from physics units to pixels by phy2pix. draw fills a shared 20-float buffer in
 * SpriteBatch's vertex layout and submits it with Batch.draw.
 */
package com.misalix.rube;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;

public class Drawer
{
    /**
     * Four vertices of five floats each: x, y, packed color, u and v. The array is static, so all
     * Drawer instances share it and each draw overwrites it.
     */
    private static final float[] vertex = new float[5 * 4];
    private float phy2pix = 1.0f;

    public float getPhy2pix()
    {
        return phy2pix;
    }

    public void setPhy2pix(float phy2pix)
    {
        this.phy2pix = phy2pix;
    }

    /*
    * Draws the region as a quad placed and rotated with the body.*/
    public void draw(Batch batch, Body body, ImageVertex vertex, TextureRegion img)
    {
        final Vector2 position = body.getPosition();
        final float x = position.x;
        final float y = position.y;
        final float angle = body.getAngle();
        final float corner[][] = {vertex.getCornerX(), vertex.getCornerY()};

        final int count = corner[0].length;
        // Unrotated bodies skip the trigonometry; otherwise each corner is rotated about the body
        // origin. At an angle of pi/2, corner (1, 0) becomes (0, 1) before it is translated and
        // scaled.
        if (angle == 0)
        {
            for (int i = 0; i < count; i++)
            {
                Drawer.vertex[i * 5 + 0] = (corner[0][i] + x) * phy2pix;
                Drawer.vertex[i * 5 + 1] = (corner[1][i] + y) * phy2pix;
            }
        }
        else
        {
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            for (int i = 0; i < count; i++)
            {
                final float rx = corner[0][i] * cos - corner[1][i] * sin;
                final float ry = corner[0][i] * sin + corner[1][i] * cos;
                Drawer.vertex[i * 5 + 0] = (x + rx) * phy2pix;
                Drawer.vertex[i * 5 + 1] = (y + ry) * phy2pix;
            }
        }

        // Flipping swaps U between the left and right corners. Corners 0 and 1 take V2 and corners
        // 2 and 3 take V, so corner data must come in that order.
        if (vertex.getFlipX())
        {
            Drawer.vertex[3] = img.getU2();
            Drawer.vertex[8] = img.getU();
            Drawer.vertex[13] = img.getU();
            Drawer.vertex[18] = img.getU2();
        }
        else
        {
            Drawer.vertex[3] = img.getU();
            Drawer.vertex[8] = img.getU2();
            Drawer.vertex[13] = img.getU2();
            Drawer.vertex[18] = img.getU();
        }
        Drawer.vertex[4] = Drawer.vertex[9] = img.getV2();
        Drawer.vertex[14] = Drawer.vertex[19] = img.getV();

        final float color = batch.getColor().toFloatBits();
        for (int i = 0; i < count; i++)
        {
            Drawer.vertex[i * 5 + 2] = color;
        }
        batch.draw(img.getTexture(), Drawer.vertex, 0, 20);
    }

    /**
     * Gives the corner offsets from the body origin in physics units; draw fills the vertices for
     * four corners.
     */
    public static interface ImageVertex
    {
        float[] getCornerX();

        float[] getCornerY();

        boolean getFlipX();

        String name();
    }
}
