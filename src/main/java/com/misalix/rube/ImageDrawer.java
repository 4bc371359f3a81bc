/*
 * Draws images that follow physics bodies onto a libGDX Batch. setup or addDrawable fills three
 * parallel arrays: image data and texture regions are indexed by draw position, while bodies are
 * found through each image's body index. Each per-image draw writes four vertices into a shared
 * static array. Each vertex takes an image corner, rotates it by the body angle or by a given
 * angle, offsets it by the body position and scales it by phy2pix. It then submits them as one
 * quad whose alpha is the caller's alpha times the image opacity. updateSkin replaces only the
 * regions.
 */
package com.misalix.rube;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.utils.Array;

public class ImageDrawer {
    /**
     * Shared by every instance; public draw passes this same object down as the color parameter,
     * so its alpha, scaled by opacity, becomes the packed color of every vertex.
     */
    private final static Color color = new Color(Color.WHITE);
    // v0: x0, y0; c0; u0, v0
    // v1: x1, y1; c1; u1, v1
    // v2: x2, y2; c2; u2, v2
    // v3: x3, y3; c3; u3, v3
    private final static float[] vertex = new float[5 * 4];

    //
    float phy2pix;
    //
    final Array<ImageData> drawOrder;
    /**
     * Read through each image's body index rather than draw position, so it must hold every body
     * any image refers to.
     */
    final Array<Body> bodies;
    /**
     * Parallel to drawOrder; a null entry makes that image skip drawing.
     */
    final Array<TextureRegion> regions;

    /**
     * phy2pix starts at 1, so vertices stay in physics units until setPhy2Pix changes it.
     */
    public ImageDrawer() {
        phy2pix = 1;
        drawOrder = new Array<ImageData>();
        bodies = new Array<Body>();
        regions = new Array<TextureRegion>();
    }

    /**
     * Same loop as the public path, but every image is rotated by angle, in degrees, instead of by
     * its body's angle.
     */
    private void draw(Batch batch, float parentAlpha, float angle) {
        color.a = parentAlpha;
        draw(batch, color, angle);
    }

    /**
     * Each image starts from the caller's alpha, saved before the loop, so one image's opacity
     * never carries into the next.
     */
    private void draw(Batch batch, Color color) {
        float oldA = color.a;
        for (int i = 0; i < drawOrder.size; i++) {
            // restore color alpha
            color.a = oldA;
            draw(batch, color, i);
        }
    }

    private void draw(Batch batch, Color color, float angle) {
        for (int i = 0; i < drawOrder.size; i++) {
            draw(batch, color, i, angle);
        }
    }

    /**
     * Adds to all three arrays together; draw finds the body by the image's body index, so that
     * index must name this body's position.
     */
    public void addDrawable(Body body, ImageData in_box, TextureRegion im) {
        bodies.add(body);
        drawOrder.add(in_box);
        regions.add(im);
    }

    public void clear() {
        drawOrder.clear();
        bodies.clear();
        regions.clear();
    }

    /**
     * parentAlpha becomes the base alpha for every image, drawn in drawOrder order so later images
     * cover earlier ones.
     */
    public void draw(Batch batch, float parentAlpha) {
        color.a = parentAlpha;
        draw(batch, color);
    }


    /**
     * Builds one quad: corners are rotated by the body angle, offset by the body position, scaled
     * to pixels, then given texture coordinates and a packed color.
     */
    void draw(Batch batch, Color color, int i) {
        ImageInterface ii = drawOrder.get(i);
        TextureRegion region = regions.get(i);
        if (region == null) return;
        float oldA = color.a;
        // Alpha is multiplied, e.g. parentAlpha 0.5 and opacity 0.8 give 0.4.
        color.a *= ii.getOpacity();
        Body body = bodies.get(ii.getBodyIndex());
        Vector2 pos = body.getPosition();
        float px = pos.x, py = pos.y;
        float radAngle = body.getAngle();
        float[] corner_x = ii.getCornerX();
        float[] corner_y = ii.getCornerY();
        final int len = corner_x.length;
        // A zero angle skips the trigonometry; corners are only translated and scaled.
        if (radAngle == 0) {
            for (int i3 = 0; i3 < len; i3++) {
                vertex[i3 * 5 + 0] = (corner_x[i3] + px) * phy2pix; // X
                vertex[i3 * 5 + 1] = (corner_y[i3] + py) * phy2pix; // Y
            }
        } else { // rotate the corners
            // Standard 2D rotation, e.g. corner (1, 0) at angle π/2 becomes (0, 1); with body at
            // (2, 3) and phy2pix 32 the vertex lands at (64, 128).
            float ca = (float) Math.cos(radAngle), sa = (float) Math.sin(radAngle);
            for (int i3 = 0; i3 < len; i3++) {
                float nx = corner_x[i3] * ca - corner_y[i3] * sa;
                float ny = corner_x[i3] * sa + corner_y[i3] * ca;
                vertex[i3 * 5 + 0] = (px + nx) * phy2pix; // X
                vertex[i3 * 5 + 1] = (py + ny) * phy2pix; // Y
            }
        }
        // flipX
        boolean flipX = ii.getFlipX();
        {
            // Vertices 0 and 3 form the left texture edge and 1 and 2 the right; flipX swaps U and
            // U2 to mirror the image horizontally.
            float uu = region.getU();
            float vv = region.getU2();
            if (flipX) {
                vertex[3] = vv;
                vertex[5 * 1 + 3] = uu;
                vertex[5 * 2 + 3] = uu;
                vertex[5 * 3 + 3] = vv;
            } else {
                vertex[3] = uu;
                vertex[5 * 1 + 3] = vv;
                vertex[5 * 2 + 3] = vv;
                vertex[5 * 3 + 3] = uu;
            }
        }
        // v coord
        vertex[4] = vertex[5 + 4] = region.getV2();
        vertex[14] = vertex[19] = region.getV();
        // color
        float C = ImageDrawer.color.toFloatBits();
        // Every corner gets the same packed color, so opacity applies evenly to the whole quad.
        for (int i3 = 0; i3 < len; i3++) {
            vertex[i3 * 5 + 2] = C;
        }
        // Submits len * 5 floats; vertex holds 20, so corner arrays may have at most four entries,
        // and four make one quad.
        batch.draw(region.getTexture(), vertex, 0, len * 5);
        // restore color alpha
        color.a = oldA;
    }

    /**
     * Like the body-angle version, except angle arrives in degrees and replaces the body's
     * rotation; e.g. 90 becomes π/2.
     */
    void draw(Batch batch, Color color, int i, float angle) {
        ImageInterface ii = drawOrder.get(i);
        TextureRegion region = regions.get(i);
        if (region == null) return;
        float oldA = color.a;
        color.a *= ii.getOpacity();
        Vector2 pos = bodies.get(ii.getBodyIndex()).getPosition();
        float px = pos.x, py = pos.y;
        angle = (float) (angle * Math.PI / 180);
        float[] corner_x = ii.getCornerX();
        float[] corner_y = ii.getCornerY();
        final int len = corner_x.length;
        if (angle == 0) {
            for (int i3 = 0; i3 < len; i3++) {
                vertex[i3 * 5 + 0] = (corner_x[i3] + px) * phy2pix; // X
                vertex[i3 * 5 + 1] = (corner_y[i3] + py) * phy2pix; // Y
            }
        } else { // rotate the corners
            float ca = (float) Math.cos(angle), sa = (float) Math.sin(angle);
            for (int i3 = 0; i3 < len; i3++) {
                float nx = corner_x[i3] * ca - corner_y[i3] * sa;
                float ny = corner_x[i3] * sa + corner_y[i3] * ca;
                vertex[i3 * 5 + 0] = (px + nx) * phy2pix; // X
                vertex[i3 * 5 + 1] = (py + ny) * phy2pix; // Y
            }
        }
        // flipX
        boolean flipX = ii.getFlipX();
        {
            float uu = region.getU();
            float vv = region.getU2();
            if (flipX) {
                vertex[3] = vv;
                vertex[5 * 1 + 3] = uu;
                vertex[5 * 2 + 3] = uu;
                vertex[5 * 3 + 3] = vv;
            } else {
                vertex[3] = uu;
                vertex[5 * 1 + 3] = vv;
                vertex[5 * 2 + 3] = vv;
                vertex[5 * 3 + 3] = uu;
            }
        }
        // v coord
        vertex[4] = vertex[5 + 4] = region.getV2();
        vertex[14] = vertex[19] = region.getV();
        // color
        float C = ImageDrawer.color.toFloatBits();
        for (int i3 = 0; i3 < len; i3++) {
            vertex[i3 * 5 + 2] = C;
        }
        batch.draw(region.getTexture(), vertex, 0, len * 5);
        // restore color alpha
        color.a = oldA;
    }

    /**
     * Returns this for chaining; e.g. 32 maps a corner at physics x 2 to pixel 64.
     */
    public ImageDrawer setPhy2Pix(float in_phy2pix) {
        phy2pix = in_phy2pix;
        return this;
    }

    /**
     * Copies elements from the input arrays into this drawer's own arrays. With a null mapper
     * regions stays empty, and draw reads regions by index, so updateSkin must run before drawing.
     */
    public ImageDrawer setup(Array<ImageData> in_drawOrder, Array<Body> in_bodies, TextureMapper mapper) {
        drawOrder.clear();
        drawOrder.addAll(in_drawOrder);
        bodies.clear();
        bodies.addAll(in_bodies);
        regions.clear();
        if (mapper != null) {
            for (int i = 0; i < in_drawOrder.size; i++) {
                regions.add(mapper.mapR(in_drawOrder.get(i).getFilename()));
            }
        }
        return this;
    }
    /**
     * Rebuilds regions in draw order from each image's cached file name; mapper must not be null
     * here.
     */
    public ImageDrawer updateSkin(TextureMapper mapper) {
        regions.clear();
        for (int i = 0; i < drawOrder.size; i++) {
            regions.add(mapper.mapR(drawOrder.get(i).getFilename()));
        }
        return this;
    }
}
