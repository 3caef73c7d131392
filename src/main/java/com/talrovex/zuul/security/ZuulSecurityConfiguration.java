/*
 * Turns on the Zuul proxy, picks up this package's components and provides two beans. The first is
 * the cache of URLs exempt from permission checks, which is handed to SecurityCacheFlushLogic
 * before it is returned. The second is a shared AntPathMatcher.
 */
package com.talrovex.zuul.security;

import com.talrovex.security.component.cache.base.LocalCache;
import com.talrovex.security.component.cache.base.impl.SimpleLocalCache;
import com.talrovex.zuul.security.cache.SecurityCacheFlushLogic;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.cloud.netflix.zuul.EnableZuulProxy;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.util.AntPathMatcher;

@EnableZuulProxy
@Configuration
@ComponentScan
public class ZuulSecurityConfiguration {

    /**
     * 本地缓存忽略权限的地址
     *
     * @return LocalCache
     */
    @Bean("no-perm-control-url")
    public LocalCache localCache(SecurityCacheFlushLogic securityCacheFlushLogic) {
        LocalCache localCache = new SimpleLocalCache();
        // The flush logic keeps this instance and loads it from the security bus, and
        // PermissionFilter receives the same instance through the no-perm-control-url qualifier.
        securityCacheFlushLogic.flush(localCache);
        return localCache;
    }

    /***
     * uri 匹配器
     * @return AntPathMatcher
     */
    @Bean
    @ConditionalOnMissingBean
    public AntPathMatcher antPathMatcher() {
        // Created only when no other AntPathMatcher bean exists, so a matcher defined elsewhere
        // takes its place.
        return new AntPathMatcher();
    }

}
