package com.misalix.trigger;

import java.util.HashSet;
import java.util.Set;

/**
 * A map with two levels. The first (runtime) level can have string/int items set one by one.
 * A data source is the second level; a value is taken from it when the item is missing in the first level.
 * The key sets of the pocket are the union of both levels.
 */
public class DataPocket extends AbstractDataSource implements MapSetter {
    public DataPocket(DataSource config) {
        this.config = config;
        runtime = new DataRuntime();
    }
    
    /**
     * The runtime level is checked before config, so values set at runtime shadow the configured
     * ones.
     */
    @Override
    public Integer getInt(String key, Integer absentValue) {
        return DataSourceUtils.getInt(key, absentValue, runtime, config);
    }

    @Override
    public Set<String> getIntKeys() {
        // This is a fresh union set; changing it does not affect either level.
        Set<String> intKeys = new HashSet<>();
        intKeys.addAll(config.getIntKeys());
        intKeys.addAll(runtime.getIntKeys());
        return intKeys;
    }

    @Override
    public String getString(String key, String absentValue) {
        return DataSourceUtils.getString(key, absentValue, runtime, config);
    }

    @Override
    public Set<String> getStringKeys() {
        Set<String> strKeys = new HashSet<>();
        strKeys.addAll(config.getStringKeys());
        strKeys.addAll(runtime.getStringKeys());
        return strKeys;
    }
    
    /**
     * Writes only to the runtime level and never changes config.
     */
    @Override
    public DataPocket setString(String key, String value) {
        runtime.setString(key, value);
        return this;
    }

    @Override
    public DataPocket setInt(String key, Integer value) {
        runtime.setInt(key, value);
        return this;
    }
    
    DataSource config;
    DataRuntime runtime;
}
