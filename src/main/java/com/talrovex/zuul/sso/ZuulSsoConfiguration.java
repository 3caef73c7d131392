/*
 * Turns on the Zuul proxy, scans this package for the SSO components, and defines the
 * login-url-cache that VerifyTokenFilter consults.
 */
package com.talrovex.zuul.sso;

import com.talrovex.security.component.cache.base.LocalCache;
import com.talrovex.security.component.cache.base.impl.SimpleLocalCache;
import com.talrovex.zuul.sso.cache.SsoCacheFlushLogic;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.cloud.netflix.zuul.EnableZuulProxy;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@EnableZuulProxy
@Configuration
@ComponentScan
@ConfigurationProperties(prefix = "talrovex.security")
public class ZuulSsoConfiguration {

    @Bean(value = "login-url-cache")
    public LocalCache localCache(SsoCacheFlushLogic ssoCacheFlushLogic){
        LocalCache localCache = new SimpleLocalCache();
        ssoCacheFlushLogic.flush(localCache);
        return localCache;
    }

}
