/*
 * Read-only store of int and string values by key. The one-argument getters require the key; the
 * two-argument getters return def when it is absent.
 */
package com.misalix.trigger;

import java.util.Set;

public interface DataSource {
    int getInt(String key);
    Integer getInt(String key, Integer def);
    Set<String> getIntKeys();

    String getString(String key);
    String getString(String key, String def);
    Set<String> getStringKeys();
    
    public static final char DEFAULT_KEY_VALUE_SEPARATOR = '=';
    public static final char DEFAULT_PAIR_SEPARATOR = ':';
}
