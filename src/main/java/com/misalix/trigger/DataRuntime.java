package com.misalix.trigger;

/**
 * The runtime level of a DataPocket: values set one by one. Setting null removes the key, so the
 * pocket falls back to its config for it.
 */
class DataRuntime extends MapBundle implements MapSetter {
    DataRuntime() {
    }

    @Override
    public DataRuntime setInt(String key, Integer value) {
        // A null value removes the key rather than storing null, so the config answers for it
        // again.
        if (value == null) {
            getIntMap().remove(key);
        } else {
            getIntMap().put(key, value);
        }
        // Returns itself so that settings can be chained.
        return this;
    }

    @Override
    public DataRuntime setString(String key, String value) {
        if (value == null) {
            getStrMap().remove(key);
        } else {
            getStrMap().put(key, value);
        }
        return this;
    }
}
