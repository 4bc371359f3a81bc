package com.misalix.rube;

/**
 * Corner arrays are parallel, hold four entries, and are relative to the body.
 */
public interface ImageInterface {
    float[] getCornerX();

    float[] getCornerY();

    String getFilename();

    boolean getFlipX();

    float getOpacity();

    /** Index of the body associated with this image. */
    int getBodyIndex();
}
