/*
 * Keeps every entry in one ConcurrentHashMap, and stores a key cached on its own as its own value.
 */
package com.talrovex.security.component.cache.base.impl;

import com.talrovex.security.component.cache.base.LocalCache;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A {@link LocalCache} on a concurrent map, so that flushes may write while requests read.
 */
public class SimpleLocalCache implements LocalCache {

    private final Map<String, Object> values = new ConcurrentHashMap<>();

    @Override
    public void cache(String key) {
        // Storing the key as its value lets both contains(key) and get(key, String.class) find it.
        values.put(key, key);
    }

    @Override
    public void cache(String key, Object value) {
        // ConcurrentHashMap takes no null key or value, so a null here throws
        // NullPointerException.
        values.put(key, value);
    }

    @Override
    public boolean contains(String key) {
        return values.containsKey(key);
    }

    @Override
    public <T> T get(String key, Class<T> type) {
        // A missing key gives null. A value of another type makes Class.cast throw
        // ClassCastException.
        return type.cast(values.get(key));
    }

    @Override
    public Set<String> keys() {
        // This is the map's live key view, so later writes and clears show through it.
        return values.keySet();
    }

    @Override
    public void clear() {
        values.clear();
    }
}
