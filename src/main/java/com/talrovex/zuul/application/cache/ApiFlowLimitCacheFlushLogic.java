/*
 * Refreshes a local cache of API flow limits from the application client: _flush stores the target
 * cache in a field and runs flush through CacheFlushUtils, and flush empties that cache and stores
 * each fetched entry. flush reads the field, so _flush must run first.
 */
package com.talrovex.zuul.application.cache;

import com.talrovex.application.client.SecurityApplicationClient;
import com.talrovex.application.client.ao.ApiFlowLimitInfo;
import com.talrovex.security.component.cache.base.CacheFlushException;
import com.talrovex.security.component.cache.base.CacheFlushLogic;
import com.talrovex.security.component.cache.base.LocalCache;
import com.talrovex.security.zuul.component.CacheFlushUtils;
import com.talrovex.security.zuul.component.ZuulComponentConfig;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

/**
 * 功能: 对接口限流接口进行缓存 <br/>
 */
@Component("component.cache.api.flow.limit")
public class ApiFlowLimitCacheFlushLogic implements CacheFlushLogic{

    private static final Logger log = LoggerFactory.getLogger(ApiFlowLimitCacheFlushLogic.class);

    /**
     * Set by _flush and read by flush; null until _flush has run, so calling flush first throws a
     * NullPointerException.
     */
    private LocalCache localCache;

    private final SecurityApplicationClient applicationClient;

    private final ZuulComponentConfig componentConfig;

    public ApiFlowLimitCacheFlushLogic(SecurityApplicationClient applicationClient,ZuulComponentConfig componentConfig){
        this.applicationClient = applicationClient;
        this.componentConfig = componentConfig;
    }

    @Override
    public void flush() throws CacheFlushException {
        // Cleared only once the limits are fetched, so a failed fetch keeps those cached before.
        Map<String, List<ApiFlowLimitInfo>> apiFlowLimitInfoMap = applicationClient.getAllApiFlowLimitInfoMap();
        localCache.clear();
        // Each key maps to its list of limit entries; an empty fetched map leaves the cache empty.
        apiFlowLimitInfoMap.forEach((k,v)->{
            localCache.cache(k,v);
            log.info("ReCache limit api pattern: {} {}", k,v);
        });
    }

    /**
     * With Spring async enabled and a call through the proxy, the caller does not wait for the
     * fetch.
     */
    @Async
    public void _flush(LocalCache localCache) {
        this.localCache = localCache;
        CacheFlushUtils.flush(this::flush,componentConfig,"没有需要限流的地址被缓存，可能是未找到统一应用中心服务");
    }
}
