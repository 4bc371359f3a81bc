/*
 * Stores a loosely typed key-value bundle read from two CSV columns, one for strings and one for
 * integers. Each column holds "key=value" pairs joined by ':'. A column is parsed into its map the
 * first time a key is missing while that map is still empty. As a result, parsing cost and format
 * errors appear on first lookup rather than on load.
 */
package com.misalix.stickboy.newworld;

import com.smilerlee.util.lcsv.Column;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 一个宽泛的配置数据
 */
public class BundleData {

    /**
     * Shared instance with no values, so every lookup on it returns the given default.
     */
    public static final BundleData EMPTY = new BundleData();

    @Column(name="B")
    String stringValues;
    @Column(name="C")
    String intValues;

    Map<String, String> str_map = new HashMap<>();
    Map<String, Integer> int_map = new HashMap<>();

    private static void cache_strs_helper(Map<String, String> cache, String string){
        if(string != null && string.length() != 0){
            // split drops trailing empty strings, so "a=1:" parses, but "a=1::b=2" yields an empty
            // segment with no '=' and throws.
            String[] strs = string.split(":");
            for(String str : strs){
                str = str.trim();
                // Only the first '=' separates, so "url=a=b" gives key "url" and value "a=b".
                int index = str.indexOf('=');
                if(index < 0){
                    throw new IllegalArgumentException("illegal character data = " + str);
                }
                String key = str.substring(0, index);
                String value = str.substring(index + 1);
                if(cache.containsKey(key)){
                    throw new IllegalArgumentException("duplicate key exists: key=" + key);
                }
                cache.put(key, value);
            }
        }
    }

    /**
     * True when key appears in seq starting at pos; false when seq is too short to hold it.
     */
    private static boolean compare(String key, CharSequence seq, int pos){
        boolean b = false;
        int len = key.length();
        if(pos + len <= seq.length()){
            for(int i = 0; i < len; i++){
                if(key.charAt(i) != seq.charAt(pos + i)){
                    return b;
                }
            }
            b = true;
        }
        return b;
    }

    public static String getString(String[] values, String key, String defVal){
        String val = defVal;
        if(values != null){
            int keyLen = key.length();
            for(String str : values){
                str = str.trim();
                if(compare(key, str, 0)){
                    // The character after the key must be '=', so key "hp" does not match
                    // "hpmax=5"; the first matching entry wins.
                    if(str.length() != keyLen && str.charAt(keyLen) == '='){
                        val = str.substring(keyLen + 1);
                        break;
                    }
                }
            }
        }
        return val;
    }

    public int getInt(String key, int defVal){
        Integer val = int_map.get(key);
        // Parsing only runs while the map is empty, so after a successful parse an unknown key
        // just returns defVal; a non-numeric value throws NumberFormatException.
        if(val == null && intValues != null && int_map.size() == 0){
            Map<String, String> tmp = new HashMap<>();
            cache_strs_helper(tmp, intValues);
            for(String k : tmp.keySet()){
                int_map.put(k, Integer.valueOf(tmp.get(k)));
            }
            val = int_map.get(key);
        }
        return (val != null) ? val : defVal;
    }

    public Set<String> getIntKeys(){
        // The live key set stays empty until a getInt call has parsed the integer column.
        return int_map == null ? new HashSet<String>() : int_map.keySet();
    }

    public String getIntValues() {
        return intValues;
    }

    public String getString(String key, String defVal){
        String str = str_map.get(key);
        if(str == null && stringValues != null && str_map.size() == 0){
            cache_strs_helper(str_map, stringValues);
            str = str_map.get(key);
        }
        return str == null ? defVal : str;
    }

    public Set<String> getStringKeys(){
        return str_map == null ? new HashSet<String>() : str_map.keySet();
    }

    public String getStringValues() {
        return stringValues;
    }
}
