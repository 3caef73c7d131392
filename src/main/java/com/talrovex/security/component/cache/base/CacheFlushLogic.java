package com.talrovex.security.component.cache.base;

/**
 * Fills a cache, or the routes, from a backend.
 */
@FunctionalInterface
public interface CacheFlushLogic {

    /**
     * CacheFlushUtils may call this several times in a row, so it must bear running again.
     */
    void flush() throws CacheFlushException;

    /**
     * Fills the given cache; logics that fill a cache of their own keep the plain {@link #flush()}.
     */
    default void flush(LocalCache localCache) throws CacheFlushException {
        flush();
    }
}
