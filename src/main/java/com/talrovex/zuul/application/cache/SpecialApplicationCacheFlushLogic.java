/*
 * Caches per-application special info from the application client: flush(LocalCache) stores the
 * target cache and runs the no-argument flush through CacheFlushUtils. That flush copies each
 * inner map of the response into a new ConcurrentHashMap and caches it under its outer key; the
 * cache is not cleared first.
 */
package com.talrovex.zuul.application.cache;

import com.talrovex.application.client.SecurityApplicationClient;
import com.talrovex.application.client.ao.GetAllSpecialAppInfoRes;
import com.talrovex.application.client.ao.SpecialApplicationInfo;
import com.talrovex.security.component.cache.base.CacheFlushLogic;
import com.talrovex.security.component.cache.base.LocalCache;
import com.talrovex.security.zuul.component.CacheFlushUtils;
import com.talrovex.security.zuul.component.ZuulComponentConfig;

import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

/**
 * 功能: 对专属的应用方信息进行缓存 <br/>
 */
@Component("component.cache.app.special")
public class SpecialApplicationCacheFlushLogic implements CacheFlushLogic {

    private static final Logger LOG = LoggerFactory.getLogger(SpecialApplicationCacheFlushLogic.class);

    private final SecurityApplicationClient securityApplicationClient;

    private final ZuulComponentConfig componentConfig;

    /**
     * Set by flush(LocalCache); a direct call to flush() before that meets a null cache, and the
     * exception is caught and logged.
     */
    private LocalCache localCache;

    @Autowired
    public SpecialApplicationCacheFlushLogic(SecurityApplicationClient securityApplicationClient,
                                             ZuulComponentConfig componentConfig) {
        this.securityApplicationClient = securityApplicationClient;
        this.componentConfig = componentConfig;
    }

    @Override
    public void flush() {
        try {
            GetAllSpecialAppInfoRes allSpecialAppInfoRes = securityApplicationClient.getAllSpecialAppInfo();
            allSpecialAppInfoRes.getAppInfo().forEach((k, v) -> {
                // Capacity is the entry count divided by 0.75, cast down: 6 entries gives 8, 0
                // entries gives 0.
                ConcurrentHashMap<String, SpecialApplicationInfo> channelInfoConcurrentHashMap = new ConcurrentHashMap<>((int) (v.size() / 0.75));
                v.forEach((ik, iv) -> {
                    channelInfoConcurrentHashMap.put(ik, iv);
                    LOG.info("Cached SpecialApplication: {} -> {} -> {}", k, ik, iv);
                });
                localCache.cache(k, channelInfoConcurrentHashMap);
            });
        } catch (Exception e) {
            LOG.warn("没有SpecialApplication信息被缓存，可能是未找到统一应用中心服务，请看：{}", e.getMessage());
        }
    }

    @Async
    public void flush(LocalCache localCache) {
        this.localCache = localCache;
        CacheFlushUtils.flush(this::flush, componentConfig, "没有SpecialApplication信息被缓存，可能是未找到统一应用中心服务");
    }
}
