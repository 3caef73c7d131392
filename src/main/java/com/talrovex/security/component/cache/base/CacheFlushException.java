package com.talrovex.security.component.cache.base;

/**
 * A flush that could not load its data.
 */
public class CacheFlushException extends Exception {

    /**
     * Checked, so every caller of a flush must catch or declare it.
     */
    public CacheFlushException(String message) {
        super(message);
    }
}
