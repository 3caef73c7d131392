/*
 * Turns on the Zuul proxy, scans for components, and builds the two application caches and the
 * route loader. Each cache is a new SimpleLocalCache handed to its flush logic while the bean is
 * being made. Routes load only when the ready event arrives. The bean names "app-api-flow-limit"
 * and "special-application-info" are the names under which other components and the test look
 * these caches up.
 */
package com.talrovex.zuul.application;

import com.talrovex.security.component.cache.base.LocalCache;
import com.talrovex.security.component.cache.base.impl.SimpleLocalCache;
import com.talrovex.zuul.application.cache.ApiFlowLimitCacheFlushLogic;
import com.talrovex.zuul.application.cache.ApplicationRoutesFlushLogic;
import com.talrovex.zuul.application.cache.SpecialApplicationCacheFlushLogic;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.cloud.netflix.zuul.EnableZuulProxy;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@EnableZuulProxy
@Configuration
@ComponentScan
public class ZuulApplicationConfiguration {

    /**
     * App id -> its flow-limit rules, read by ApplicationIdentificationFilter.
     */
    @Bean("app-api-flow-limit")
    public LocalCache apiFlowLimitCache(ApiFlowLimitCacheFlushLogic apiFlowLimitCacheFlushLogic) {
        // A new, empty cache is created for each bean, and the flush logic fills this instance.
        LocalCache localCache = new SimpleLocalCache();
        // It is filled through _flush with the cache passed in, which is the same call the test
        // makes to reload it.
        apiFlowLimitCacheFlushLogic._flush(localCache);
        return localCache;
    }

    /**
     * App id -> user level -> special channel, read by SpecialApplicationFilter.
     */
    @Bean("special-application-info")
    public LocalCache specialApplicationCache(SpecialApplicationCacheFlushLogic specialApplicationCacheFlushLogic) {
        LocalCache localCache = new SimpleLocalCache();
        // This cache is filled through the flush(LocalCache) form of CacheFlushLogic.
        specialApplicationCacheFlushLogic.flush(localCache);
        return localCache;
    }

    /**
     * Routes the applications of the application center once the program is up.
     */
    @Bean
    public ApplicationListener<ApplicationReadyEvent> applicationRoutesLoader(ApplicationRoutesFlushLogic applicationRoutesFlushLogic) {
        // Spring Boot publishes ApplicationReadyEvent after the context has refreshed and the
        // runners have run, so every route is reloaded from the application center at that point.
        return event -> applicationRoutesFlushLogic._flush();
    }
}
