/*
 * Holds a named, scaled group entry with a position and optional custom properties, filled by
 * JsonLoader.
 */
package com.misalix.rube;

import com.badlogic.gdx.math.Vector2;

// "object": // group
public class ObjectData {
    String name;
    float scale;

    /**
     * Final and filled with set, so getPosition never returns null.
     */
    final Vector2 position = new Vector2();
    Properties properties;

    public String getName() {
        return name;
    }
    public Vector2 getPosition() {
        return position;
    }
    public Properties getProperties() {
        return properties;
    }
    public float getScale() {
        return scale;
    }
}
