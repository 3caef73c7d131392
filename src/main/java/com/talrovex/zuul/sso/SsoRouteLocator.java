/*
 * Supplies the Zuul gateway with a fixed set of ten routes under /token that all forward to the
 * SSO bus location taken from SecurityConfig. The superclass calls locateRoutes to build its route
 * map, and refresh rebuilds that map by going through locateRoutes again, so the bus location is
 * read anew on each refresh.
 */
package com.talrovex.zuul.sso;

import com.talrovex.security.consensus.config.SecurityConfig;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.web.ServerProperties;
import org.springframework.cloud.netflix.zuul.filters.RefreshableRouteLocator;
import org.springframework.cloud.netflix.zuul.filters.SimpleRouteLocator;
import org.springframework.cloud.netflix.zuul.filters.ZuulProperties;
import org.springframework.stereotype.Component;

@Component
public class SsoRouteLocator extends SimpleRouteLocator implements RefreshableRouteLocator {

    /**
     * Source of the SSO bus location, read on every call to locateRoutes rather than once at
     * construction.
     */
    private final SecurityConfig securityConfig;

    @Autowired
    public SsoRouteLocator(ServerProperties serverProperties,
                           ZuulProperties properties, 
                           SecurityConfig securityConfig) {
        super(serverProperties.getServlet().getContextPath(), properties);
        this.securityConfig = securityConfig;
    }

    @Override
    protected Map<String, ZuulProperties.ZuulRoute> locateRoutes() {
        Map<String, ZuulProperties.ZuulRoute> localRoutes = new HashMap<>();

        ZuulProperties.ZuulRoute zuulRoute = new ZuulProperties.ZuulRoute("/token/login",securityConfig.getSsoBus());
        zuulRoute.setId("sys.sso.login");
        localRoutes.put(zuulRoute.getPath(),zuulRoute);

        zuulRoute = new ZuulProperties.ZuulRoute("/token/logout",securityConfig.getSsoBus());
        zuulRoute.setId("sys.sso.logout");
        localRoutes.put(zuulRoute.getPath(),zuulRoute);

        zuulRoute = new ZuulProperties.ZuulRoute("/token/user-session",securityConfig.getSsoBus());
        zuulRoute.setId("sys.sso.user.session");
        localRoutes.put(zuulRoute.getPath(),zuulRoute);

        zuulRoute = new ZuulProperties.ZuulRoute("/token/*/user-session",securityConfig.getSsoBus());
        // With the default strip-prefix, the text before the wildcard (/token) would be removed
        // from the forwarded path; turning it off sends, for example, /token/web/user-session to
        // the bus unchanged.
        zuulRoute.setStripPrefix(false);
        zuulRoute.setId("sys.sso.typed.user.session");
        localRoutes.put(zuulRoute.getPath(),zuulRoute);

        zuulRoute = new ZuulProperties.ZuulRoute("/token/*/user-child-session",securityConfig.getSsoBus());
        zuulRoute.setStripPrefix(false);
        zuulRoute.setId("sys.sso.child.user.session");
        localRoutes.put(zuulRoute.getPath(),zuulRoute);


        zuulRoute = new ZuulProperties.ZuulRoute("/token/child-devices",securityConfig.getSsoBus());
        zuulRoute.setStripPrefix(false);
        zuulRoute.setId("sys.sso.child.devices");
        localRoutes.put(zuulRoute.getPath(),zuulRoute);


        zuulRoute = new ZuulProperties.ZuulRoute("/token/types",securityConfig.getSsoBus());
        zuulRoute.setId("sys.sso.types");
        localRoutes.put(zuulRoute.getPath(),zuulRoute);

        zuulRoute = new ZuulProperties.ZuulRoute("/token/action-session",securityConfig.getSsoBus());
        zuulRoute.setId("sys.sso.action.session");
        localRoutes.put(zuulRoute.getPath(),zuulRoute);


        zuulRoute = new ZuulProperties.ZuulRoute("/token/action-adjuster",securityConfig.getSsoBus());
        zuulRoute.setId("sys.sso.action.adjuster");
        localRoutes.put(zuulRoute.getPath(),zuulRoute);

        zuulRoute = new ZuulProperties.ZuulRoute("/token/action-session-id",securityConfig.getSsoBus());
        zuulRoute.setId("sys.sso.action.session.id");
        localRoutes.put(zuulRoute.getPath(),zuulRoute);
        return localRoutes;
    }

    @Override
    public void refresh() {
        doRefresh();
    }
}
