package com.misalix.trigger;

import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.regex.Pattern;

public class DataSourceUtils {
    private DataSourceUtils() {
    }
    
    public static int getInt(String key, DataSource... dataSources) {
        Integer v = getInt(key, null, dataSources);
        if(v == null) {
            throw new NoSuchElementException("not found int with key=" + key);
        }
        
        return v.intValue();
    }
    
    /**
     * The first source holding the key wins. If no source has it, or none are given, absentValue
     * is returned.
     */
    public static Integer getInt(String key, Integer absentValue, DataSource... dataSources) {
        for(DataSource dataSource: dataSources) {
            Integer v = dataSource.getInt(key, null);
            if(v != null) {
                return v;
            }
        }
        return absentValue;
    }
    
    public static int getIntR(DataSource dataSource, String key, int absentValue, String suffix) {
        Integer v1 = dataSource.getInt(key, null);
        if(v1 == null) {
            return absentValue;
        }
        Integer v2 = dataSource.getInt(key + suffix, null);
        if(v2 == null) {
            return v1;
        }
        
        // The same [min, max) rule as DataRandomI, e.g. 10 and 20 give 10..19.
        return v1 + (int) (Math.random() * (v2 - v1));
    }

    public static String getString(String key, String absentValue, DataSource... dataSources) {
        for(DataSource dataSource: dataSources) {
            String v = dataSource.getString(key, null);
            if(v != null) {
                return v;
            }
        }
        return absentValue;
    }
    public static String getString(String key, DataSource... dataSources) {
        String v = getString(key, null, dataSources);
        if(v == null) {
            throw new NoSuchElementException("not found string with key=" + key);
        }
        return v;
    }
    
    /*
     * Copies all values of the data sources into a bundle.
     * @param bundle bundle will be used and return as result, if input is null, a new MapBundle will be created.
     * @param dataSources data sources whose key/values are merged into the bundle. Keys already in the bundle are kept.
     */
    public static DataSource merge(MapBundle bundle, DataSource... dataSources) {
        // Values go into the given bundle, which is also returned.
        if(bundle == null) {
            bundle = new MapBundle();
        }
        
        Map<String, String> outSMap = bundle.getStrMap();
        Map<String, Integer> outIMap = bundle.getIntMap();
        for(DataSource dataSource: dataSources) {
            Set<String> strKeys = dataSource.getStringKeys();

            for(String key: strKeys) {
                // Keys already in the bundle, whether there before or from an earlier source, are
                // kept, so the first source wins.
                if(!outSMap.containsKey(key)) {
                    outSMap.put(key, dataSource.getString(key));
                }
            }
            Set<String> intKeys = dataSource.getIntKeys();
            for(String key: intKeys) {
                if(!outIMap.containsKey(key)) {
                    outIMap.put(key, dataSource.getInt(key));
                }
            }
        }
        
        return bundle;
    }
    
    /**
     * Parse string to Integer map. Sample kv is of "s1=1:s2 = 2".
     * @throws IllegalArgumentException
     * @see parse_to_str_map_helper 
     */
    public static Map<String, Integer> parse_to_int_map_helper(Map<String, Integer> target, String kv, char p_sep, char kv_sep) {
        // The result can hold entries from both the given target and the parsed text.
        if(target == null) {
            target = new HashMap<>();
        }
        Map<String, String> str_map = new HashMap<>();
        // The helper returns null on a null or empty kv, which adds nothing to the target.
        str_map = parse_to_str_map_helper(str_map, kv, p_sep, kv_sep);
        if(str_map == null) {
            return target;
        }
        //Assert str_map has value.
        Set<String> keys = str_map.keySet();
        for(String key: keys) {
            String str_value = str_map.get(key);
            target.put(key, Integer.valueOf(str_value));
        }
        
        return target;
    }
    
    /**
     * Parse string to String map. Sample kv is of "k1=v1:k2 = v2".
     * Returns null when kv is null or empty.
     * @throws IllegalArgumentException invalid character data.
     */
    public static Map<String, String> parse_to_str_map_helper(Map<String, String> target, String kv, char p_sep, char kv_sep) {
        if(kv == null || kv.length() == 0) {
            return null;
        }
        
        if(target == null) {
            target = new HashMap<>();
        }
        
        String[] k_vs = kv.split(Pattern.quote(""+p_sep));
        for(String k_v: k_vs) {
            k_v = k_v.trim();
            int i = k_v.indexOf(kv_sep);
            if(i < 0) {
                throw new IllegalArgumentException("KV separator not found, illegal character data = " + k_v);
            }
            //Assert  0 <= i;
            String k = k_v.substring(0, i).trim();
            String v = k_v.substring(i + 1).trim();
            
            target.put(k, v);
        }
        
        return target;
    }
    
    public static Integer retI(Map<String, Integer> map, String key, Integer abs_retVal) {
        Integer v = map.get(key);
        if(v == null) {
            v = abs_retVal;
        }
        
        return v;
    }
    
    public static String retS(Map<String, String> map, String key, String abs_retVal) {
        String v = map.get(key);
        if(v == null) {
            v = abs_retVal;
        }
        return v;
    }
    
    /**
     * Writes each entry as key="value" or key=value followed by ",\n". Strings come first, then
     * ints, each in set order.
     */
    public static StringBuilder string(StringBuilder sb, DataSource dataSource) {
        Set<String> sKeys = dataSource.getStringKeys();
        for(String key: sKeys) {
            sb.append(key).append('=').append('\"').append(dataSource.getString(key)).append('\"').append(",\n");
        }
        Set<String> iKeys = dataSource.getIntKeys();
        for(String key: iKeys) {
            sb.append(key).append('=').append(dataSource.getInt(key)).append(",\n");
        }
        
        return sb;
            
    }

}
