/*
 * Rebuilds the gateway's application routes from the application client's full application list.
 * flush fetches the list, clears the service's routes, maps each application, then applies them;
 * _flush runs flush through CacheFlushUtils with the shared config and a failure message. Unlike
 * the cache-backed logics, it takes no local cache and works only through the routes service.
 */
package com.talrovex.zuul.application.cache;

import com.talrovex.application.client.SecurityApplicationClient;
import com.talrovex.application.client.ao.ApplicationProperties;
import com.talrovex.security.component.cache.base.CacheFlushException;
import com.talrovex.security.component.cache.base.CacheFlushLogic;
import com.talrovex.security.zuul.component.CacheFlushUtils;
import com.talrovex.security.zuul.component.ZuulComponentConfig;
import com.talrovex.zuul.application.service.ApplicationRoutesService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

/**
 * 功能: 应用中心的路由映射缓存 <br/>
 */
@Component("component.cache.app.routes")
public class ApplicationRoutesFlushLogic implements CacheFlushLogic {

    private static final Logger LOG = LoggerFactory.getLogger(ApplicationRoutesFlushLogic.class);

    private final SecurityApplicationClient securityApplicationClient;

    private final ApplicationRoutesService applicationRoutesService;

    private final ZuulComponentConfig componentConfig;

    @Autowired
    public ApplicationRoutesFlushLogic(SecurityApplicationClient securityApplicationClient,
                                       ApplicationRoutesService applicationRoutesService,
                                       ZuulComponentConfig componentConfig) {
        this.securityApplicationClient = securityApplicationClient;
        this.applicationRoutesService = applicationRoutesService;
        this.componentConfig = componentConfig;
    }

    @Override
    public void flush() throws CacheFlushException {
        try {
            List<ApplicationProperties> applicationPropertiesList = securityApplicationClient.queryAllAppList();
            // Cleared only once the list is fetched, so a failed call keeps the routes there.
            applicationRoutesService.clearRoutes();
            // Applications are mapped one at a time; applyRoutes runs once, after every
            // application has been mapped, and an empty list still reaches both clearRoutes and
            // applyRoutes.
            for (ApplicationProperties properties : applicationPropertiesList) {
                applicationRoutesService.mappingRoute(properties);
                LOG.info("Routed Application: {} -> {}", properties.getAppId(), properties.getZuulPrefix());
            }
            applicationRoutesService.applyRoutes();
        } catch (Exception e) {
            throw new CacheFlushException("应用中心的应用自动路由失败，未找到统一应用中心服务！");
        }
    }

    @Async
    public void _flush() {
        CacheFlushUtils.flush(this::flush, componentConfig, "应用中心的应用自动路由失败，未找到统一应用中心服务！");
    }
}
