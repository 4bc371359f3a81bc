/*
 * Stores custom properties as a string-keyed map of boxed values, filled by typed put overloads.
 * Values are read through an unchecked get, a class-checked get, or static getters that accept a
 * null Properties and fall back to a default.
 */
package com.misalix.rube;

import com.badlogic.gdx.math.Vector2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Properties {
    Map<String, Object> prop; // only STRING | INT | FLOAT | BOOL | VEC2

    public Properties() {
        prop = new HashMap<String, Object>();
    }

    /**
     * When key has no value associated, just return the default value
     */
    public static Boolean getBool(Properties prop, String key, Boolean def) {
        // A null prop and a missing key both return def; e.g. getBool(null, "x", true) returns
        // true.
        if (prop != null) {
            Boolean b = prop.get(key, Boolean.class);
            if (b != null) def = b;
        }
        return def;
    }

    /**
     * When key has no value associated, just return the default value
     */
    public static Float getFloat(Properties prop, String key, Float def) {
        if (prop != null) {
            // The class-checked get throws when the stored value has another type, such as an
            // Integer read as Float.
            Float f = prop.get(key, Float.class);
            if (f != null) def = f;
        }
        return def;
    }

    /**
     * When key has no value associated, just return the default value
     */
    public static Integer getInt(Properties prop, String key, Integer def) {
        if (prop != null) {
            Integer i = prop.get(key, Integer.class);
            if (i != null) def = i;
        }
        return def;
    }
    /**
     * When key has no value associated, just return the default value
     */
    public static String getString(Properties prop, String key, String def) {
        if (prop != null) {
            String s = prop.get(key, String.class);
            if (s != null) def = s;
        }
        return def;
    }
    /**
     * No type check here; a wrong T surfaces as ClassCastException where the caller assigns the
     * result.
     */
    public <T> T get(String key) {
        Object v = prop.get(key);
        @SuppressWarnings("unchecked")
        T value = (T) v;
        return value;
    }
    @SuppressWarnings("unchecked")
    public <T> T get(String key, Class<T> clazz) {
        Object v = prop.get(key);
        if (v != null) {
            Class<?> uClazz = v.getClass();
            // The stored value's class must equal or be a supertype of clazz; e.g. a stored
            // Integer requested as Float throws, so ints from JSON cannot be read as floats.
            if (!uClazz.isAssignableFrom(clazz)) {
                throw new ClassCastException(uClazz + " cast to " + clazz + " failed");
            }
        }
        return (T) v;
    }
    public Properties put(String key, float value) {
        prop.put(key, value);
        return this;
    }
    public Properties put(String key, int value) {
        prop.put(key, value);
        return this;
    }
    public Properties put(String key, Vector2 v) {
        // Stores a copy, so later changes to v, such as the loader's reused scratch vector, never
        // reach the map.
        prop.put(key, new Vector2(v));
        return this;
    }
    public Properties put(String key, String value) {
        prop.put(key, value);
        return this;
    }
    public Properties put(String key, boolean value) {
        prop.put(key, value);
        return this;
    }
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("{");
        Iterator<String> it = prop.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            // Every entry, the last included, ends in ", ", and the order follows HashMap
            // iteration.
            b.append('"').append(key).append("\": ").append(prop.get(key)).append(", ");
        }
        b.append("}");
        return b.toString();
    }
}
