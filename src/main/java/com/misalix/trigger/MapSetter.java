/*
 * Setters for int and string values that return the setter so calls chain.
 */
package com.misalix.trigger;

public interface MapSetter {
    MapSetter setInt(String key, Integer value);
    MapSetter setString(String key, String value);
}
