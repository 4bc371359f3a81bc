/*
 * Holds one CSV row for a character: its id, the key of its Spine data, and a hit box given as x,
 * y, width and height. Two free-form columns of "key=value" pairs joined by ':' hold string and
 * integer settings. Each pair column is parsed lazily, on the first lookup miss while the matching
 * map is still empty. Unlike BundleData, a repeated key does not throw: the later value replaces
 * the earlier, so "atk=2:atk=5" yields 5.
 */
package com.misalix.stickboy.newworld;

import com.smilerlee.util.lcsv.Column;

import java.util.HashMap;
import java.util.Map;

public class CharacterData {
    /**
     * Same string as CharDataPart.TAG.
     */
    public static final String TAG = "char-data";

    @Column(name="A")
    String id;
    @Column(name="B")
    String spine_key;
    @Column(name="C")
    public int hit_x;
    @Column(name="D")
    public int hit_y;
    @Column(name="E")
    public int hit_width;
    @Column(name="F")
    public int hit_height;
    @Column(name="G")
    String stringValues;
    @Column(name="H")
    String intValues;

    Map<String, String> str_map = new HashMap<String, String>();
    Map<String, Integer> int_map = new HashMap<String, Integer>();

    private static void cache_strs_helper(Map<String, String> cache, String string){
        if(string != null && string.length() != 0){
            String[] strs = string.split(":");
            for(String str : strs){
                str = str.trim();
                // A segment without '=' throws an exception naming that segment; only the first
                // '=' splits, so a value may itself contain '='.
                int index = str.indexOf('=');
                if(index < 0){
                    throw new IllegalArgumentException("illegal character data = " + str);
                }
                String key = str.substring(0, index);
                String value = str.substring(index + 1);

                cache.put(key, value);
            }
        }
    }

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
                    // Requires '=' right after the key, so "hp" skips "hpmax=3"; returns defVal
                    // when values is null or nothing matches.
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
        // Parses only while the map is empty and the key is missing; non-numeric values throw
        // NumberFormatException, and a column with no pairs is reparsed on every miss.
        if(val == null && intValues != null && int_map.size() == 0){
            Map<String, String> tmp = new HashMap<String, String>();
            cache_strs_helper(tmp, intValues);
            for(String k : tmp.keySet()){
                int_map.put(k, Integer.valueOf(tmp.get(k)));
            }
            val = int_map.get(key);
        }
        return (val != null) ? val : defVal;
    }

    public String getIntValues() {
        return intValues;
    }

    public String getString(String key, String defVal){
        String str = str_map.get(key);
        // Fills str_map directly from the string column; after that, an unknown key returns defVal
        // without reparsing.
        if(str == null && stringValues != null && str_map.size() == 0){
            cache_strs_helper(str_map, stringValues);
            str = str_map.get(key);
        }
        return str == null ? defVal : str;
    }

    public String getStringValues() {
        return stringValues;
    }

    public String id() {
        return id;
    }

    public String spineKey() {
        return spine_key;
    }
}
