/*
 * Searches the given sources in constructor order, and the first non-null value wins. For example,
 * with A holding x=1 and B holding x=2 and y=3, getInt("x") gives 1 and getInt("y") gives 3. Key
 * sets are the union of all the sources, here {x, y}. With no sources, every lookup returns def.
 */
package com.misalix.trigger;

import java.util.HashSet;
import java.util.Set;

public class DataSourceChain extends AbstractDataSource {
    public DataSourceChain(DataSource... dataSources) {
        this.dataSources = dataSources;
    }

    @Override
    public Integer getInt(String key, Integer def) {
        return DataSourceUtils.getInt(key, def, dataSources);
    }

    @Override
    public Set<String> getIntKeys() {
        Set<String> intKeys = new HashSet<>();
        for(DataSource dataSource: dataSources) {
            intKeys.addAll(dataSource.getIntKeys());
        }
        
        return intKeys;
    }

    @Override
    public String getString(String key, String def) {
        return DataSourceUtils.getString(key, def, dataSources);
    }

    @Override
    public Set<String> getStringKeys() {
        Set<String> strKeys = new HashSet<>();
        for(DataSource dataSource: dataSources) {
            strKeys.addAll(dataSource.getStringKeys());
        }
        
        return strKeys;
    }
    
    private DataSource [] dataSources;

}
