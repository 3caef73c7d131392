/*
 * Loads the URLs exempt from permission control from the security bus into a LocalCache.
 * flush(LocalCache) must run first: it records the cache that the no-argument flush writes to,
 * then passes that flush to CacheFlushUtils together with the component config and a failure
 * message. Each successful flush replaces the cache's contents with the map the bus currently
 * returns.
 */
package com.talrovex.zuul.security.cache;

import com.talrovex.security.bus.client.SecurityBusClient;
import com.talrovex.security.bus.client.ato.vo.GetCheckPermControlUrlsRes;
import com.talrovex.security.component.cache.base.CacheFlushException;
import com.talrovex.security.component.cache.base.CacheFlushLogic;
import com.talrovex.security.component.cache.base.LocalCache;
import com.talrovex.security.zuul.component.CacheFlushUtils;
import com.talrovex.security.zuul.component.ZuulComponentConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

@Component("component.cache.security.no-perm-url")
public class SecurityCacheFlushLogic implements CacheFlushLogic {

    private final static Logger LOG = LoggerFactory.getLogger(SecurityCacheFlushLogic.class);

    private final SecurityBusClient securityBusClient;

    /**
     * Set by flush(LocalCache). Until then the no-argument flush throws inside its try block and
     * ends in a CacheFlushException.
     */
    private LocalCache localCache;

    private final ZuulComponentConfig zuulComponentConfig;

    @Autowired
    public SecurityCacheFlushLogic(SecurityBusClient securityBusClient, ZuulComponentConfig zuulComponentConfig) {
        this.securityBusClient = securityBusClient;
        this.zuulComponentConfig = zuulComponentConfig;
    }

    /***
     * 刷新缓存
     * @throws CacheFlushException 缓存逻辑异常
     */
    @Override
    public void flush() throws CacheFlushException {
        try {
            GetCheckPermControlUrlsRes checkPermControlUrlsRes = securityBusClient.getCheckPermControlUrls();
            // Cleared only once the URLs are fetched, so a failed call keeps those cached before.
            localCache.clear();
            // Each map entry is stored under its own key, so PermissionFilter can read the value
            // for a single key. An empty map leaves the cache empty after the clear.
            checkPermControlUrlsRes.getUrls().forEach((k, v) -> {
                localCache.cache(k, v);
                LOG.info("Cached No-Perm-Control-Urls: {}-{}", k, v);
            });
            if (checkPermControlUrlsRes.getUrls().size() == 0) {
                LOG.info("Non No-Perm-Control-Urls is cached.");
            }
        } catch (Exception e) {
            // Any failure here, whether from the bus call, a null response or a null cache, ends
            // as this one exception with a fixed message.
            throw new CacheFlushException("没有忽略权限控制的地址被缓存，可能是未找到安全总线服务");
        }
    }

    /**
     * When async processing is enabled, the caller, such as the bean factory method, can return
     * the cache without waiting for the load.
     */
    @Async
    public void flush(LocalCache localCache) {
        this.localCache = localCache;
        CacheFlushUtils.flush(this::flush, zuulComponentConfig, "没有忽略权限控制的地址被缓存，可能是未找到安全总线服务");
    }
}
