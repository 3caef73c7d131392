/*
 * Zuul pre-filter that asks the security bus whether the signed-in user may call the requested URL
 * with the requested method. shouldFilter runs it only when the request context holds both a user
 * and an application, and it skips any URI that matches a cached exempt pattern. When the bus
 * allows the call, run forwards the returned expression, resource and roles to the downstream
 * service in a header. Otherwise run calls FilterUtils.forbidden with code 40300.
 */
package com.talrovex.zuul.security.filter;

import com.talrovex.security.bus.client.SecurityBusClient;
import com.talrovex.security.bus.client.ato.vo.CheckPermissionReq;
import com.talrovex.security.bus.client.ato.vo.CheckPermissionRes;
import com.talrovex.security.component.cache.base.LocalCache;
import com.talrovex.security.component.common.util.Jsons;
import com.talrovex.security.component.common.util.Strings;
import com.talrovex.security.consensus.message.ApplicationInfo;
import com.talrovex.security.consensus.message.SecurityInfo;
import com.talrovex.security.consensus.message.SsoUserInfo;
import com.talrovex.security.zuul.component.FilterUtils;
import com.talrovex.security.zuul.component.ZuulComponentConstants;
import com.netflix.zuul.ZuulFilter;
import com.netflix.zuul.context.RequestContext;

import java.util.Collections;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;
import org.springframework.util.AntPathMatcher;

/**
 * 权限过滤器
 */
@Component
public class PermissionFilter extends ZuulFilter {

    private final static Logger LOG = LoggerFactory.getLogger(PermissionFilter.class);
    private final SecurityBusClient securityBusClient;

    /***
     * 免权限控制地址存放
     */
    private final LocalCache localCache;

    /***
     * uri 匹配器
     */
    private final AntPathMatcher antPathMatcher;


    public PermissionFilter(SecurityBusClient securityBusClient,
                            @Qualifier("no-perm-control-url") LocalCache localCache,
                            AntPathMatcher antPathMatcher) {
        this.securityBusClient = securityBusClient;
        this.localCache = localCache;
        this.antPathMatcher = antPathMatcher;
    }

    @Override
    public String filterType() {
        return "pre";
    }

    @Override
    public int filterOrder() {
        return ZuulComponentConstants.PERMISSION_FILTER_ORDER;
    }

    @Override
    public boolean shouldFilter() {
        RequestContext ctx = RequestContext.getCurrentContext();
        // When either context entry is missing, this filter is skipped; the request is not refused
        // here.
        if (ctx.get(ZuulComponentConstants.VERIFY_TOKEN_FLAG) == null
                || ctx.get(ZuulComponentConstants.APPLICATION_IDENTIFICATION_FLAG) == null) {
            //未通过登录认证
            return false;
        }
        String uri = ctx.getRequest().getRequestURI();
        // The key is the application-id context entry, not the application object stored under the
        // flag.
        Set<String> set = localCache.get((String) ctx.get("application-id"), Set.class);
        //如果set 为 null 则全部需要校验
        if (Objects.isNull(set)) {
            return true;
        }
        for (String u : set) {
            //匹配上的地址直接跳过
            if (antPathMatcher.match(u, uri)) {
                return false;
            }
        }
        return true;
    }

    /***
     * 权限拦截器
     * @return Object
     */
    @Override
    public Object run() {
        LOG.debug("开始权限识别");
        RequestContext ctx = RequestContext.getCurrentContext();
        HttpServletRequest request = ctx.getRequest();
        // Both casts depend on what was stored under these flags, and shouldFilter has already
        // ensured neither value is null.
        ApplicationInfo applicationInfo = (ApplicationInfo) ctx.get(ZuulComponentConstants.APPLICATION_IDENTIFICATION_FLAG);
        SsoUserInfo ssoUserInfo = (SsoUserInfo) ctx.get(ZuulComponentConstants.VERIFY_TOKEN_FLAG);
        String url = request.getRequestURI();
        String requestMethod = request.getMethod();
        CheckPermissionReq checkPermissionReq = new CheckPermissionReq();
        checkPermissionReq.setSsoUser(ssoUserInfo);
        checkPermissionReq.setUrl(url);
        checkPermissionReq.setMethod(requestMethod);
        checkPermissionReq.setApplicationId(applicationInfo.getAppId());
        // There is one remote call per filtered request, and its verdict decides the rest of the
        // method.
        CheckPermissionRes checkPermissionRes = securityBusClient.checkPermission(checkPermissionReq);
        if (!checkPermissionRes.getPass()) {
            // On denial, the bus message and code 40300 go to FilterUtils.forbidden, and no
            // security header is added.
            FilterUtils.forbidden(checkPermissionRes.getMessage(), 40300);
            return null;
        }
        if (checkPermissionRes.getSecurityResource() == null) {
            // A missing resource is only logged. The request goes on with a null resource in the
            // header.
            LOG.warn("{} 不存在权限校验系统，请添加后刷新缓存", applicationInfo.getAppId());
        }
        // Null roles become an empty list, so the serialized roles are an empty list rather than
        // null.
        SecurityInfo securityInfo = new SecurityInfo(checkPermissionRes.getExpression(), checkPermissionRes.getSecurityResource(), Optional.ofNullable(checkPermissionRes.getRoles()).orElse(Collections.emptyList()));
        // The JSON passes through Strings.urlEncodeUTF8 before it becomes the X-Security-Info
        // header on the proxied request, so the receiving service must decode it before parsing.
        ctx.addZuulRequestHeader("X-Security-Info", Strings.urlEncodeUTF8(Jsons.toJsonString(securityInfo)));
        LOG.debug("权限识别结束");
        return null;
    }
}
