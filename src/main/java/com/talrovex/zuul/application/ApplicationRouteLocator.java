/*
 * Holds Zuul routes in a map keyed by path and returns that map as the locator's whole route set;
 * put, remove and clear edit it, and refresh makes the base locator reload from it.
 */
package com.talrovex.zuul.application;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.web.ServerProperties;
import org.springframework.cloud.netflix.zuul.filters.RefreshableRouteLocator;
import org.springframework.cloud.netflix.zuul.filters.SimpleRouteLocator;
import org.springframework.cloud.netflix.zuul.filters.ZuulProperties;
import org.springframework.stereotype.Component;

@Component
public class ApplicationRouteLocator extends SimpleRouteLocator implements RefreshableRouteLocator {

    @Autowired
    public ApplicationRouteLocator(ZuulProperties zuulProperties, ServerProperties serverProperties) {
        super(serverProperties.getServlet().getContextPath(), zuulProperties);
    }

    /**
     * Concurrent map so edits can run while requests read it; a repeated path replaces the earlier
     * route.
     */
    private Map<String, ZuulProperties.ZuulRoute> localRoutes = new ConcurrentHashMap<>(16);

    @Override
    protected Map<String, ZuulProperties.ZuulRoute> locateRoutes() {
        return localRoutes;
    }

    public void remove(String routeId) {
        // Drops every path whose route id matches, so several paths sharing one id all go; a null
        // routeId throws once any entry exists.
        localRoutes.values().removeIf(zuulRoute -> routeId.equals(zuulRoute.getId()));
    }

    public void put(String path, ZuulProperties.ZuulRoute zuulRoute) {
        localRoutes.put(path, zuulRoute);
    }

    @Override
    public void refresh() {
        doRefresh();
    }

    public void clear() {
        localRoutes.clear();
    }

}
