package com.talrovex.security.component.cache.base;

import java.util.Set;

/**
 * A cache kept in the gateway's memory, filled by a {@link CacheFlushLogic}.
 */
public interface LocalCache {

    /**
     * Caches a key that stands for itself, such as a URL pattern.
     */
    void cache(String key);

    /**
     * A later call with the same key replaces the earlier value.
     */
    void cache(String key, Object value);

    boolean contains(String key);

    /**
     * @return the value cached under the key, or null when there is none
     */
    <T> T get(String key, Class<T> type);

    Set<String> keys();

    /**
     * Readers then find no key until the next flush fills the cache again.
     */
    void clear();
}
