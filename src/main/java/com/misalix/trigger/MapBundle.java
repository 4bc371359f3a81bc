/*
 * Stores values in two HashMaps, and a missing key yields def.
 */
package com.misalix.trigger;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A map storing two types of values: Integer and String.
 */
public class MapBundle extends AbstractDataSource {

    @Override
    public Integer getInt(String key, Integer def) {
        return DataSourceUtils.retI(i_map, key, def);
    }

    @Override
    public Set<String> getIntKeys() {
        // A live key view of the map, so later puts show up in it.
        return i_map.keySet();
    }

    @Override
    public String getString(String key, String def) {
        return DataSourceUtils.retS(s_map, key, def);
    }

    @Override
    public Set<String> getStringKeys() {
        return s_map.keySet();
    }
    
    /**
     * Protected, so DataSourceUtils.merge in the same package can fill the maps directly.
     */
    protected Map<String, Integer> getIntMap() {
        return i_map;
    }
    
    protected Map<String, String> getStrMap() {
        return s_map;
    }
    
    /* --------------------- data ------------------- */
    
    private final Map<String, String> s_map = new HashMap<>();
    private final Map<String, Integer> i_map = new HashMap<>();
    
}
