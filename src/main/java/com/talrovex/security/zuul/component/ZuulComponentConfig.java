package com.talrovex.security.zuul.component;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * How a cache flush that fails is retried.
 */
@Data
@Component
@ConfigurationProperties("talrovex.security.zuul.cache-flush")
public class ZuulComponentConfig {

    /**
     * Tries after the first one.
     */
    private int retryTimes = 3;

    /**
     * Milliseconds between two tries.
     */
    private long retryIntervalMillis = 2000;
}
