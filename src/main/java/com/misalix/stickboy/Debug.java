/*
 * Keeps two shared rectangles in one static instance, reachable through r1 and r2, plus a texture
 * region field.
 */
package com.misalix.stickboy;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;

public class Debug {
    static Debug obj = new Debug();

    public static Rectangle r1() {
        return obj.rect1;
    }
    public static Rectangle r2() {
        return obj.rect2;
    }

    Rectangle rect1 = new Rectangle();
    Rectangle rect2 = new Rectangle();
    TextureRegion mask;
}
