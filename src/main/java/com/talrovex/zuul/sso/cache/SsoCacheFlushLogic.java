/*
 * Fills the shared login URL cache with the patterns the SSO bus reports. flush(LocalCache) must
 * run first: it stores the cache in a field and passes flush() to CacheFlushUtils with the
 * component config and an error message, and flush() then works on that stored cache.
 */
package com.talrovex.zuul.sso.cache;

import com.talrovex.security.component.cache.base.CacheFlushException;
import com.talrovex.security.component.cache.base.CacheFlushLogic;
import com.talrovex.security.component.cache.base.LocalCache;
import com.talrovex.security.sso.bus.client.SsoBusClient;
import com.talrovex.security.sso.bus.client.ao.GetLoginUrlRes;
import com.talrovex.security.zuul.component.CacheFlushUtils;
import com.talrovex.security.zuul.component.ZuulComponentConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

@Component(value = "component.cache.sso.login-url")
public class SsoCacheFlushLogic implements CacheFlushLogic {

    private final static Logger LOG = LoggerFactory.getLogger(SsoCacheFlushLogic.class);

    private final SsoBusClient ssoBusClient;

    /**
     * Set by flush(LocalCache); while it is null, flush() fails and reports a CacheFlushException.
     */
    private LocalCache localCache;

    private final ZuulComponentConfig zuulComponentConfig;

    @Autowired
    public SsoCacheFlushLogic(SsoBusClient ssoBusClient, ZuulComponentConfig zuulComponentConfig) {
        this.ssoBusClient = ssoBusClient;
        this.zuulComponentConfig = zuulComponentConfig;
    }

    /**
     * Clears the cache once the URLs are fetched, so if the bus call fails the cache keeps its old
     * entries.
     */
    @Override
    public void flush() throws CacheFlushException {
        try {
            GetLoginUrlRes loginUrlRes = ssoBusClient.getLoginUrls();
            localCache.clear();
            // A failure while caching leaves the cache cleared and only partly refilled.
            for(String url : loginUrlRes.getUrls()){
                localCache.cache(url);
                LOG.info("Cached Login-Url: {}",url);
            }
            if(loginUrlRes.getUrls().size()==0){
                LOG.info("Non Login-Url is cached.");
            }
        }catch (Exception e){
            // Any exception, whether from the bus call or from the cache, is reported as this same
            // CacheFlushException.
            throw new CacheFlushException("没有登陆地址被缓存，可能是未找到SSO总线服务");
        }
    }

    @Async
    @Override
    public void flush(LocalCache localCache) {
        this.localCache = localCache;
        CacheFlushUtils.flush(this::flush,zuulComponentConfig,"没有登陆地址被缓存，可能是未找到SSO总线服务");
    }
}
