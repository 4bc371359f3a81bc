package com.misalix.rube;

import com.badlogic.gdx.math.Vector2;

/**
 * Image placement read from the scene JSON. Corners are offsets from the owning body's position,
 * in physics units, and are scaled to pixels only when drawn.
 */
public class ImageData implements Drawer.ImageVertex, ImageInterface {
    /**
     * Image name
     */
    String name;
    String file;
    float[] cornerX, cornerY;
    boolean flipX;
    float opacity, scale, angle;
    /**Index of the body to which this image is attached*/
    int bodyIndex;

    float centerX, centerY;
    // cached data
    String filename;

    /**Get the file name of a path, w/o extension
     * @param path may be null*/
    public static String getFileName(String path) {
        if (path == null) return null;
        // Example: "dir/img.png" gives start 4 and end 7, so the result is "img". "a.b/img" has
        // its '.' before the slash, so end becomes the length and the result is "img".
        int start = path.lastIndexOf('/');
        int end = path.lastIndexOf('.');
        start = start < 0 ? 0 : start + 1;
        // a '.' before the last '/' belongs to a directory, not to an extension
        end = end < start ? path.length() : end;
        return path.substring(start, end);
    }
    /** Compute the file name and cache it. */
    void cacheFileName() {
        // A null file leaves filename null. Call this after file is set.
        filename = getFileName(file);
    }
    public float getAngle() {
        return angle;
    }
    @Override
    public int getBodyIndex() {
        return bodyIndex;
    }
    public Vector2 getCenter(Vector2 r) {
        return r.set(centerX, centerY);
    }
    public float getCenterX() {
        return centerX;
    }
    public float getCenterY() {
        return centerY;
    }
    @Override
    public float[] getCornerX() {
        return cornerX;
    }
    @Override
    public float[] getCornerY() {
        return cornerY;
    }
    public String getFile() {
        return file;
    }
    @Override
    public String getFilename() {
        return filename;
    }
    @Override
    public boolean getFlipX() {
        return flipX;
    }
    public String getName() {
        return name;
    }
    @Override
    public float getOpacity() {
        return opacity;
    }
    public float getScale() {
        return scale;
    }
    /**
     * Returns the cached file name, not the name field.
     */
    @Override
    public String name() {
        return getFilename();
    }
    public static void main(String[] args) {
        // Checks that every 8-bit value survives i / 255 * 255 with rounding, and prints each one
        // that does not.
        for (int i = 0; i < 256; i++) {
            float f = i;
            f /= 255;
            f *= 255;
            float f0 = Math.round(f);
            if (i != f0) {
                System.out.println("not equal when i=" + i);
            }
        }
    }
}
