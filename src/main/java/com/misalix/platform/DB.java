/*
 * Key-value storage for boolean, int and long values by string key; each getter also takes a
 * fallback value.
 */
package com.misalix.platform;

public interface DB {
    public boolean getBool (String key, boolean default_bool) ;
    public int getInt (String key, int default_index) ;
    public long getLong (String key, long default_value);

    public void setBool (String key, boolean value) ;
    public void setInt (String key, int value) ;
    public void setLong (String key, long value) ;
}
