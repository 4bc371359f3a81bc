/*
 * Supplies the required one-argument getters by calling the two-argument ones with a null default.
 * It throws NoSuchElementException when null comes back, so subclasses implement only the
 * defaulting getters and key sets.
 */
package com.misalix.trigger;

import java.util.NoSuchElementException;

public abstract class AbstractDataSource implements DataSource {
    @Override
    public int getInt(String key) {
        Integer value = getInt(key, null);
        if(value == null) {
            throw new NoSuchElementException("no int found with key=" + key);
        }
        
        return value;
    }
    
    @Override
    public String getString(String key) {
        String value = getString(key, null);
        if(value == null) {
            throw new NoSuchElementException("no string found with key=" + key);
        }
        
        return value;
    }
}
