/*
 * Runs a CacheFlushLogic, retrying it a bounded number of times, and logs an error when every try
 * fails.
 */
package com.talrovex.security.zuul.component;

import com.talrovex.security.component.cache.base.CacheFlushLogic;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CacheFlushUtils {

    private static final Logger LOG = LoggerFactory.getLogger(CacheFlushUtils.class);

    private CacheFlushUtils() {
    }

    /**
     * Runs the flush, tries it again as the config says while it fails, and logs the message when
     * it still fails.
     */
    public static void flush(CacheFlushLogic logic, ZuulComponentConfig config, String message) {
        // tried counts the failed tries. With retryTimes 3 there are up to 4 tries and 3 sleeps;
        // with 0 there is exactly one try and no sleep.
        for (int tried = 0; ; tried++) {
            try {
                logic.flush();
                return;
            } catch (Exception e) {
                LOG.debug("Flush failed, try {}: {}", tried + 1, e.getMessage());
            }
            // The limit is checked after the failure and before sleeping, so the last failure
            // never waits.
            if (tried >= config.getRetryTimes()) {
                break;
            }
            try {
                Thread.sleep(config.getRetryIntervalMillis());
            } catch (InterruptedException e) {
                // Restoring the interrupt flag lets the caller see the interruption. Retrying then
                // stops and falls through to the error log.
                Thread.currentThread().interrupt();
                break;
            }
        }
        LOG.error(message);
    }
}
