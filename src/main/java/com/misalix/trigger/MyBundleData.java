/*
 * Holds two raw strings of pairs, such as "k1=v1:k2 = v2", split on ':' between pairs and '='
 * between key and value unless other separators are given. Each string is parsed the first time a
 * lookup or key set needs it, and the map is cached in int_map or str_map. Keys and values are
 * trimmed. A null raw string leaves every lookup at def and every key set empty, and caches
 * nothing.
 */
package com.misalix.trigger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class MyBundleData extends AbstractDataSource {
    public MyBundleData(String sV, String iV) {
        this(sV, iV, DEFAULT_PAIR_SEPARATOR, DEFAULT_KEY_VALUE_SEPARATOR);
    }
    
    public MyBundleData(String sV, String iV, char p_sep, char kv_sep) {
        this.stringValues = sV;
        this.intValues = iV;
        
        pair_separator = p_sep;
        key_val_separator = kv_sep;
    }

    /**
     * Reports whether str occurs in text starting at offset. It is false when str would run past
     * the end: compare("ab", "a", 0) is false, and compare("ab", "abc", 0) is true.
     */
    private static boolean compare(String str, CharSequence text, int offset) {
        boolean not_equal = false;
        int sl = str.length();
        if(offset + sl > text.length()) {
            return not_equal;
        }
        
        for(int i = 0; i < sl; i ++) {
            if(str.charAt(i) != text.charAt(offset + i)) {
                return not_equal;
            }
        }
        
        return true;
    }
    
    /**
     * Scans "key=value" entries for the first one whose trimmed form starts with key followed
     * directly by '='. It returns the rest of the entry without trimming it.
     */
    public static String getString(String [] stringValues, String key, String absentValue) {
        if(stringValues != null) {
            int sl = key.length();
            for(String k_v: stringValues) {
                String kv_ = k_v.trim();
                boolean equal = compare(key, kv_, 0);
                // Example: key "ab" with entries "a=1" and " ab=2". In "a=1", 'b' does not match
                // '='. " ab=2" trims to "ab=2", its length 4 differs from 2, and charAt(2) is '=',
                // so "2" is returned. "ab =2" would not match.
                if(equal && (kv_.length() != sl) && (kv_.charAt(sl) == '=')) {
                    return kv_.substring(sl + 1);
                }
            }
        }
        
        return absentValue;
    }
    
    /**
     * Parse string to String map. Sample kv is of "k1=v1:k2 = v2".
     * Does nothing when kv is null or empty.
     * @throws IllegalArgumentException invalid character data.
     */
    private static void parse_to_str_map_helper(Map<String, String> target, String kv, char p_sep, char kv_sep) {
        if(kv == null || kv.length() == 0) {
            return;
        }
        
        // Pattern.quote makes the separator literal, so characters such as '|' or '.' work.
        // String.split drops trailing empty pieces, so "a=1:" parses, but an empty middle piece,
        // as in "a=1::b=2", has no separator and throws.
        String[] k_vs = kv.split(Pattern.quote(""+p_sep));
        for(String k_v: k_vs) {
            k_v = k_v.trim();
            // Only the first separator splits, so "k=a=b" gives key "k" and value "a=b". A
            // repeated key keeps its last value.
            int i = k_v.indexOf(kv_sep);
            if(i < 0) {
                throw new IllegalArgumentException("KV separator not found, illegal character data = " + k_v);
            }
            //Assert  0 <= i;
            String k = k_v.substring(0, i).trim();
            String v = k_v.substring(i + 1).trim();
            
            target.put(k, v);
        }
        
        return;
    }
    
    /**
     * Values are trimmed when parsed; a non-numeric value makes Integer.valueOf throw.
     */
    private Map<String, Integer> cache_int_map(String kv) {
        // An empty or null kv gives an empty map here.
        Map<String, String> str_map = cache_str_map(kv);
        Map<String, Integer> int_map = new HashMap<>();
        Set<String> keys = str_map.keySet();
        for(String key: keys) {
            String str_value = str_map.get(key);
            int_map.put(key, Integer.valueOf(str_value));
        }
        
        return int_map;
    }
    
    private Map<String, String> cache_str_map(String kv) {
        Map<String, String> map = new HashMap<>();
        parse_to_str_map_helper(map, kv, pair_separator, key_val_separator);
        
        return map;
    }

    @Override
    public Integer getInt(String key, Integer def) {
        Integer v = null;
        if(int_map != null) {
            v = int_map.get(key);
        } else if(intValues != null) {
            // If parsing throws, int_map stays null, so the next call parses again and throws
            // again.
            int_map = cache_int_map(intValues);
            v = int_map.get(key);
        }
        
        return v != null? v: def;
    }

    /**
     * Key views come from the cached map once it exists; with no raw string, a fresh empty set is
     * returned each time.
     */
    @Override
    public Set<String> getIntKeys() {
        Set<String> keys;
        if(int_map != null) {
            keys = int_map.keySet();
        } else if(intValues == null) {
            keys = new HashSet<>();
        } else {
            int_map = cache_int_map(intValues);
            keys = int_map.keySet();
        }
        
        return keys;
    }

    /**
     * Same lazy parse-and-cache pattern as getInt, for strings.
     */
    @Override
    public String getString(String key, String def) {
        String v = null;
        if(str_map != null) {
            v = str_map.get(key);
        } else if(stringValues != null) {
            str_map = cache_str_map(stringValues);
            v = str_map.get(key);
        }
        
        return v != null? v: def;
    }

    @Override
    public Set<String> getStringKeys() {
        Set<String> keys;
        if(str_map != null) {
            keys = str_map.keySet();
        } else if(stringValues == null) {
            keys = new HashSet<>();
        } else {
            str_map = cache_str_map(stringValues);
            keys = str_map.keySet();
        }
        
        return keys;
    }
    
    public String getIntValues() {
        return intValues;
    }
    
    public String getStringValues() {
        return stringValues;
    }

    //////////////////////////////////
    ////// initial values
    /////////////////////////////////
    String stringValues;
    /**
     * Raw pair text kept unparsed; getIntValues and getStringValues return these strings, not the
     * parsed maps.
     */
    String intValues;
    char pair_separator;
    char key_val_separator;
    
    ///////////////////////////////////
    ///// lazy values
    //////////////////////////////////
    Map<String, Integer> int_map;
    /**
     * Null until the first lookup or key-set call with a non-null stringValues.
     */
    Map<String, String> str_map;
    
}
