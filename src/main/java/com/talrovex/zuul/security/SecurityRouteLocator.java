/*
 * Supplies Zuul with one fixed route: paths of the form /security/<segment>/user-ui-components go
 * to the security bus location read from SecurityConfig, and the full path is kept. locateRoutes
 * returns only this route, and it is rebuilt each time refresh is called.
 */
package com.talrovex.zuul.security;

import com.talrovex.security.consensus.config.SecurityConfig;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.web.ServerProperties;
import org.springframework.cloud.netflix.zuul.filters.RefreshableRouteLocator;
import org.springframework.cloud.netflix.zuul.filters.SimpleRouteLocator;
import org.springframework.cloud.netflix.zuul.filters.ZuulProperties;
import org.springframework.stereotype.Component;

/**
 * 安全总线API路由
 */
@Component
public class SecurityRouteLocator extends SimpleRouteLocator implements RefreshableRouteLocator {

    private final SecurityConfig securityConfig;

    @Autowired
    public SecurityRouteLocator(ServerProperties serverProperties, ZuulProperties properties, SecurityConfig securityConfig) {
        // The servlet context path is handed to SimpleRouteLocator as its servlet path.
        super(serverProperties.getServlet().getContextPath(), properties);
        this.securityConfig = securityConfig;
    }

    @Override
    protected Map<String, ZuulProperties.ZuulRoute> locateRoutes() {
        Map<String, ZuulProperties.ZuulRoute> localRoutes = new HashMap<>();
        // The * matches exactly one path segment, so /security/app1/user-ui-components matches but
        // /security/a/b/user-ui-components does not.
        ZuulProperties.ZuulRoute zuulRoute = new ZuulProperties.ZuulRoute("/security/*/user-ui-components", securityConfig.getSecurityBus());
        zuulRoute.setId("sys.security.ui.components");
        // Without stripping, the bus receives the same /security/... path that the client sent.
        zuulRoute.setStripPrefix(false);
        // The map is keyed by pattern, so it holds just this one route.
        localRoutes.put(zuulRoute.getPath(), zuulRoute);
        return localRoutes;
    }

    @Override
    public void refresh() {
        // doRefresh drops the cached routes and calls locateRoutes again, which reads the bus
        // address from SecurityConfig once more.
        doRefresh();
    }
}
