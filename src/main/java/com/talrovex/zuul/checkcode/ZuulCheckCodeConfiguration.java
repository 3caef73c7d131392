/*
 * Enables the Zuul proxy and the discovery client, scans this package, and publishes the URL cache
 * that the captcha filter consults. The cache starts empty and is handed to the flush logic, which
 * fills it with "METHOD path" keys of endpoints that need a captcha.
 */
package com.talrovex.zuul.checkcode;

import com.talrovex.security.component.cache.base.LocalCache;
import com.talrovex.security.component.cache.base.impl.SimpleLocalCache;
import com.talrovex.zuul.checkcode.cache.CaptchaCacheFlushLogic;

import org.springframework.cloud.client.discovery.EnableDiscoveryClient;
import org.springframework.cloud.netflix.zuul.EnableZuulProxy;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@EnableDiscoveryClient
@EnableZuulProxy
@Configuration
@ComponentScan
public class ZuulCheckCodeConfiguration {

    /**
     * The bean name is the qualifier CodeFilter uses to pick out this cache, and the flush logic
     * gets the cache before the bean is returned.
     */
    @Bean("check-captcha-url")
    public LocalCache localCache(CaptchaCacheFlushLogic captchaCacheFlushLogic) {
        LocalCache localCache = new SimpleLocalCache();
        captchaCacheFlushLogic.flush(localCache);
        return localCache;
    }


}
