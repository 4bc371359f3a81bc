/*
 * Holds one CSV row: columns B–F give the rube name, spawn position and two key/value strings.
 * Each string is parsed into a map on its first lookup and cached.
 */
package com.misalix.stickboy.newworld.boxing;

import com.misalix.trigger.DataSourceUtils;
import com.smilerlee.util.lcsv.Column;

import java.util.Map;

public class LevelBoxData {
    @Column(name = "B") String rube_name;
    @Column(name = "C") int bornX;
    @Column(name = "D") int bornY;
    @Column(name = "E") String int_str;
    @Column(name = "F") String str_str;
    Map<String, Integer> integerMap;
    Map<String, String> stringMap;

    public int getInt(String key, int min) {
        if (integerMap==null) {
            // A null or empty source returns the fallback each time and builds no map.
            if (null == int_str || int_str.length() == 0) {
                return min;
            }
            // Parsed with ':' and '=' as the separator arguments.
            integerMap = DataSourceUtils.parse_to_int_map_helper(null, int_str, ':', '=');
        }
        Integer value = integerMap.get(key);
        // min is only a fallback for a missing key, not a lower bound.
        return value==null ? min:value;
    }

    public String getString(String key, String min) {
        if (stringMap==null) {
            if (null == str_str || str_str.length() == 0) {
                return min;
            }
            stringMap = DataSourceUtils.parse_to_str_map_helper(null, str_str, ':', '=');
        }
        String value = stringMap.get(key);
        return value==null ? min:value;
    }

    public String name() {
        return rube_name;
    }
}
