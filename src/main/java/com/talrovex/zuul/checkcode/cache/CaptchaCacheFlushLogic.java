/*
 * Fetches from the check-code service the list of endpoints that need a captcha and stores each
 * one as a "METHOD path" key in a shared LocalCache. The cache comes in through flush(LocalCache),
 * which records it in a field and then runs the no-argument flush through CacheFlushUtils. The
 * no-argument flush therefore depends on that field having been set first. CodeFilter builds its
 * lookup keys in the same format.
 */
package com.talrovex.zuul.checkcode.cache;

import com.talrovex.checkcode.client.ServerCheckCodeClient;
import com.talrovex.checkcode.client.vo.CheckedUrl;
import com.talrovex.security.component.cache.base.CacheFlushException;
import com.talrovex.security.component.cache.base.CacheFlushLogic;
import com.talrovex.security.component.cache.base.LocalCache;
import com.talrovex.security.zuul.component.CacheFlushUtils;
import com.talrovex.security.zuul.component.ZuulComponentConfig;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

@Component("component.cache.captcha.check-url")
public class CaptchaCacheFlushLogic implements CacheFlushLogic {

    private static final Logger LOG = LoggerFactory.getLogger(CaptchaCacheFlushLogic.class);

    private final ServerCheckCodeClient serverCheckCodeClient;

    /**
     * Set by flush(LocalCache) and null until then, so an earlier call to flush() fails and
     * surfaces as a CacheFlushException.
     */
    private LocalCache localCache;

    private final ZuulComponentConfig zuulComponentConfig;

    @Autowired
    public CaptchaCacheFlushLogic(ServerCheckCodeClient serverCheckCodeClient,
                                  ZuulComponentConfig zuulComponentConfig) {
        this.serverCheckCodeClient = serverCheckCodeClient;
        this.zuulComponentConfig = zuulComponentConfig;
    }


    @Override
    public void flush() throws CacheFlushException {
        try {
            List<CheckedUrl> checkedUrls = serverCheckCodeClient.checkedUrls();
            // Cleared only once the list is fetched, so a failed call keeps the URLs cached before.
            localCache.clear();
            for (CheckedUrl checkedUrl : checkedUrls) {
                // The key must match CodeFilter's lookup: method POST with url /user/login gives
                // "POST /user/login".
                localCache.cache(checkedUrl.getMethod() + " " + checkedUrl.getUrl());
                LOG.info("Cached Check-Captcha-Url: {}", checkedUrl.getUrl());
            }
            // An empty list leaves the cache empty, so no request is captcha-checked.
            if (checkedUrls.size() == 0) {
                LOG.info("Non Check-Captcha-Url is cached.");
            }
        }catch (Exception e){
            // Any failure, whether a failed fetch or a null cache, is rethrown with a fixed
            // message, and the original exception is not attached as the cause.
            throw new CacheFlushException("没有需要校验验证码的地址被缓存，可能是未找到Captcha服务");
        }
    }

    @Async
    public void flush(LocalCache localCache) {
        this.localCache = localCache;
        // Passes the no-argument flush as a callback, together with the component config and a
        // fallback message; CacheFlushUtils decides what happens on failure.
        CacheFlushUtils.flush(this::flush, zuulComponentConfig,"没有需要校验验证码的地址被缓存，可能是未找到Captcha服务");
    }
}
