package com.misalix.trigger;

import java.util.Set;

/**
 * Wraps a source so an int key may name a range: key is min and key+suffix is max. Strings pass
 * through unchanged.
 */
public class DataRandomI implements DataSource {
    String suffix;
    DataSource dataSource;
    
    public DataRandomI(DataSource dataSource, String suffix) {
        this.dataSource = dataSource;
        this.suffix = suffix;
    }
    
    /**
     * suffix = "2"
     */
    public DataRandomI(DataSource dataSource) {
        this(dataSource, "2");
    }

    /**
     * return random value in [min, max). When max does not exist, return min. 
     * min = dataSource.getInt(key);
     * max = dataSource.getInt(key + suffix, null);
     */
    @Override
    public int getInt(String key) {
        int v1 = dataSource.getInt(key);
        Integer v2 = dataSource.getInt(key + suffix, null);
        if(v2 == null) {
            return v1;
        }
        
        // The result lies in [v1, v2), e.g. 3 and 7 give 3..6. If v2 <= v1 it returns v1 or a
        // value going down toward v2, and v1 == v2 returns v1.
        return v1 + (int) (Math.random() * (v2 - v1));
    }

    /**
     * return random value in [min, max). 
     * <I>value</I> is returned when min is not found; min is returned when max is not found.
     * min = dataSource.getInt(key, null);
     * max = dataSource.getInt(key + suffix, null);
     */
    @Override
    public Integer getInt(String key, Integer value) {
        // When min is missing the caller's value comes back even if a max exists.
        Integer v1 = dataSource.getInt(key, null);
        if(v1 == null) {
            return value;
        }
        Integer v2 = dataSource.getInt(key + suffix, null);
        if(v2 == null) {
            return v1;
        }
        
        return v1 + (int) (Math.random() * (v2 - v1));
    }

    @Override
    public String getString(String key) {
        return dataSource.getString(key);
    }

    @Override
    public String getString(String key, String defaultValue) {
        return dataSource.getString(key, defaultValue);
    }

    @Override
    public Set<String> getIntKeys() {
        return dataSource.getIntKeys();
    }

    @Override
    public Set<String> getStringKeys() {
        return dataSource.getStringKeys();
    }

    public static interface RandomKeys {
        String name(String key, int dim);
    }
}
