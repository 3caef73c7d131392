/*
 * Keeps the gateway's dynamic routes in ApplicationRouteLocator and publishes RoutesRefreshedEvent
 * so Zuul reloads them. mappingRoute only stores a route and applyRoutes only publishes. addRoute
 * does both, so callers can map many routes and then apply them once. Deleting and clearing
 * publish immediately.
 */
package com.talrovex.zuul.application.service.impl;

import com.talrovex.application.client.ao.ApplicationProperties;
import com.talrovex.zuul.application.ApplicationRouteLocator;
import com.talrovex.zuul.application.service.ApplicationRoutesService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cloud.netflix.zuul.RoutesRefreshedEvent;
import org.springframework.cloud.netflix.zuul.filters.ZuulProperties;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Service;

/**
 * 应用路由服务
 */
@Service
public class ApplicationRoutesServiceImpl implements ApplicationRoutesService {

    @Autowired
    private ApplicationEventPublisher publisher;

    @Autowired
    private ApplicationRouteLocator routeLocator;

    @Override
    public void addRoute(ApplicationProperties applicationProperties) {
        mappingRoute(applicationProperties);
        applyRoutes();
    }

    /**
     * 删除路由配置
     *
     * @param routeId 路由的id
     */
    @Override
    public void deleteRoute(String routeId) {
        routeLocator.remove(routeId);
        this.publisher.publishEvent(new RoutesRefreshedEvent(routeLocator));
    }

    @Override
    public void mappingRoute(ApplicationProperties applicationProperties) {
        // The route id is the application id, which lets ApplicationIdentificationFilter read the
        // app id straight from the matched route.
        ZuulProperties.ZuulRoute zuulRoute = new ZuulProperties.ZuulRoute();
        // With stripPrefix on, the zuul prefix is removed from the path before forwarding.
        zuulRoute.setStripPrefix(true);
        zuulRoute.setPath(applicationProperties.getZuulPrefix());
        zuulRoute.setId(applicationProperties.getAppId());
        if(applicationProperties.getPathType() == 0){
            zuulRoute.setServiceId(applicationProperties.getServerPath());
        }else{
            zuulRoute.setLocation(applicationProperties.getServerPath());
        }
        // Routes are keyed by path, so a second application with the same prefix replaces the
        // first entry.
        routeLocator.put(zuulRoute.getPath(),zuulRoute);
    }

    @Override
    public void applyRoutes() {
        this.publisher.publishEvent(new RoutesRefreshedEvent(routeLocator));
    }

    @Override
    public void clearRoutes() {
        routeLocator.clear();
        this.publisher.publishEvent(new RoutesRefreshedEvent(routeLocator));
    }
}
