/*
 * Identifies which application a gateway request belongs to by matching its URI against the Zuul
 * routes and using the route id as the application id. The filter is skipped when the context
 * holds "hard-break" or "sys-admin-app". Unknown routes get a not-found response. System
 * application ids pass through without being identified. Other routes may first have their API
 * flow limit checked remotely, then get a JSON "X-Application-Info" header and context entries;
 * SpecialApplicationFilter only runs once the flag set here exists.
 */
package com.talrovex.zuul.application.filter;

import com.talrovex.application.client.SecurityApplicationClient;
import com.talrovex.application.client.ao.ApiFlowLimitInfo;
import com.talrovex.application.client.ao.VerifyApiFlowLimitReq;
import com.talrovex.security.component.cache.base.LocalCache;
import com.talrovex.security.component.common.util.Jsons;
import com.talrovex.security.consensus.message.ApplicationInfo;
import com.talrovex.security.zuul.component.FilterUtils;
import com.talrovex.security.zuul.component.ZuulComponentConstants;
import com.netflix.zuul.ZuulFilter;
import com.netflix.zuul.context.RequestContext;

import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.cloud.netflix.zuul.filters.Route;
import org.springframework.cloud.netflix.zuul.filters.RouteLocator;
import org.springframework.stereotype.Component;
import org.springframework.util.AntPathMatcher;
import org.springframework.util.StringUtils;

@Component
public class ApplicationIdentificationFilter extends ZuulFilter {

    private static final Logger LOG = LoggerFactory.getLogger(ApplicationIdentificationFilter.class);

    private final RouteLocator routeLocator;
    private final SecurityApplicationClient applicationClient;
    private final AntPathMatcher antPathMatcher;
    private final LocalCache appApiFlowLimitCache;

    public ApplicationIdentificationFilter(RouteLocator routeLocator, SecurityApplicationClient applicationClient, AntPathMatcher antPathMatcher, @Qualifier("app-api-flow-limit") LocalCache appApiFlowLimitCache) {
        this.routeLocator = routeLocator;
        this.applicationClient = applicationClient;
        this.antPathMatcher = antPathMatcher;
        this.appApiFlowLimitCache = appApiFlowLimitCache;
    }

    @Override
    public String filterType() {
        return "pre";
    }

    @Override
    public int filterOrder() {
        return ZuulComponentConstants.APPLICATION_IDENTIFICATION_FILTER_ORDER;
    }

    @Override
    public boolean shouldFilter() {
        RequestContext ctx = RequestContext.getCurrentContext();
        //紧急备案模式下不过滤
        if(ctx.get("hard-break")!=null){
            return false;
        }
        //不为系统管理应用时进行过滤，系统管理应用直接忽略过滤
        return ctx.get("sys-admin-app") == null;
    }

    @Override
    public Object run() {
        LOG.debug("开始识别应用");
        RequestContext ctx = RequestContext.getCurrentContext();
        // The route is found from the full request URI; null means no configured route path
        // matches it.
        Route route = routeLocator.getMatchingRoute(ctx.getRequest().getRequestURI());
        if (Objects.isNull(route)) {
            LOG.info("不存在的应用");
            FilterUtils.notFound("不存在的应用");
            return null;
        }
        // Returning here stores no ApplicationInfo, so filters that require the identification
        // flag stay inactive for system applications.
        if (ZuulComponentConstants.SYSTEM_APP_ID_LIST.contains(route.getId())) {
            LOG.info("系统应用： {}", route.getId());
            return null;
        }
        //验证API流量
        if (appApiFlowLimitCache.contains(route.getId())) {
            // Each cached entry is a list of flow-limit rules for one application id.
            List<ApiFlowLimitInfo> apiFlowLimitInfoList = appApiFlowLimitCache.get(route.getId(), List.class);
            for (ApiFlowLimitInfo info : apiFlowLimitInfoList) {
                // A rule with a blank method applies to every HTTP method; otherwise the method
                // must match exactly, e.g. a "GET" rule is skipped for a POST.
                if (StringUtils.hasText(info.getHttpMethod()) && !info.getHttpMethod().equals(ctx.getRequest().getMethod())) {
                    continue;
                }
                if (antPathMatcher.match(info.getApiPattern(), ctx.getRequest().getRequestURI())) {
                    try {
                        // The remote check signals rejection by throwing, so any exception,
                        // including a failed call, ends in a forbidden response with code 50020.
                        applicationClient.verifyApiFlowLimit(new VerifyApiFlowLimitReq(route.getId(), ctx.getRequest().getMethod(), ctx.getRequest().getRequestURI()));
                    } catch (Exception e) {
                        FilterUtils.forbidden(e.getMessage(), 50020);
                        return null;
                    }
                    // Only the first matching rule triggers verification, so the remote service is
                    // called at most once per request.
                    break;
                }
            }
        }
        ApplicationInfo applicationInfo = new ApplicationInfo(route.getId());
        ctx.addZuulRequestHeader("X-Application-Info", Jsons.toJsonString(applicationInfo));
        // The object and its plain app id are stored separately so later filters can read either
        // form.
        ctx.set(ZuulComponentConstants.APPLICATION_IDENTIFICATION_FLAG, applicationInfo);
        ctx.set("application-id",applicationInfo.getAppId());
        LOG.debug("应用识别结果：{}", applicationInfo);
        return null;
    }
}
