/*
 * Adds one fixed Zuul route so that captcha image requests reach the captcha service. locateRoutes
 * maps the path /validate/code/getCode to the service id returned by SecurityConfig.getCaptcha.
 * The rest of the routing behaviour comes from SimpleRouteLocator, built from the servlet context
 * path and the Zuul properties.
 */
package com.talrovex.zuul.checkcode.route;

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
public class CaptchaRouteLocator extends SimpleRouteLocator implements RefreshableRouteLocator {

    private final SecurityConfig securityConfig;

    @Autowired
    public CaptchaRouteLocator(ServerProperties serverProperties, ZuulProperties properties,
                               SecurityConfig securityConfig) {
        // The base class gets the context path and ZuulProperties, and this class only supplies
        // the route map.
        super(serverProperties.getServlet().getContextPath(), properties);
        this.securityConfig = securityConfig;
    }

    @Override
    protected Map<String, ZuulProperties.ZuulRoute> locateRoutes() {
        // The map is built fresh on each call, keyed by path, and holds only this one route, so
        // the captcha service id is read again each time routes are located.
        Map<String, ZuulProperties.ZuulRoute> localRoutes = new HashMap<>();
        ZuulProperties.ZuulRoute zuulRoute = new ZuulProperties.ZuulRoute("/validate/code/getCode",
                securityConfig.getCaptcha());
        zuulRoute.setId("sys.captcha.code");
        // The prefix is kept, so the captcha service receives the full /validate/code/getCode
        // path.
        zuulRoute.setStripPrefix(false);
        localRoutes.put(zuulRoute.getPath(), zuulRoute);
        return localRoutes;
    }

    @Override
    public void refresh() {

    }

}
