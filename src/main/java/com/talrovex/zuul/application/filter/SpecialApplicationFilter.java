/*
 * Reroutes an identified request to a dedicated backend chosen by the logged-in user's level. It
 * runs only when the context already holds both the verified user and the identified application.
 * The cache maps each app id to a map keyed by user level. A missing level, app entry or level
 * entry leaves the normal route untouched. A matching entry overrides either the service id or the
 * route host.
 */
package com.talrovex.zuul.application.filter;

import com.talrovex.application.client.ao.SpecialApplicationInfo;
import com.talrovex.security.component.cache.base.LocalCache;
import com.talrovex.security.consensus.message.ApplicationInfo;
import com.talrovex.security.consensus.message.SsoUserInfo;
import com.talrovex.security.zuul.component.ZuulComponentConstants;
import com.netflix.zuul.ZuulFilter;
import com.netflix.zuul.context.RequestContext;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * 特用通道
 */
@Component
public class SpecialApplicationFilter extends ZuulFilter {

    private final static Logger LOG = LoggerFactory.getLogger(SpecialApplicationFilter.class);

    private final LocalCache localCache;

    public SpecialApplicationFilter(@Qualifier("special-application-info") LocalCache localCache) {
        this.localCache = localCache;
    }

    @Override
    public String filterType() {
        return "pre";
    }

    @Override
    public int filterOrder() {
        return ZuulComponentConstants.BIZ_SERVER_ROUTE_FILTER_ORDER;
    }

    @Override
    public boolean shouldFilter() {
        RequestContext ctx = RequestContext.getCurrentContext();
        // Without a verified user there is no level to look up, so the filter is skipped.
        if (ctx.get(ZuulComponentConstants.VERIFY_TOKEN_FLAG) == null) {
            return false;
        }
        return ctx.get(ZuulComponentConstants.APPLICATION_IDENTIFICATION_FLAG) != null;
    }

    @Override
    public Object run() {
        RequestContext ctx = RequestContext.getCurrentContext();
        SsoUserInfo ssoUserInfo = (SsoUserInfo) ctx.get(ZuulComponentConstants.VERIFY_TOKEN_FLAG);
        ApplicationInfo applicationInfo = (ApplicationInfo) ctx.get(ZuulComponentConstants.APPLICATION_IDENTIFICATION_FLAG);
        //用户等级不存在或者没有映射到等级的，使用普通方式。
        if (Objects.isNull(ssoUserInfo.getUserLevel())) {
            LOG.debug("用户不存在等级信息");
            return null;
        }
        //特用通道没配置或者更新不及时，使用普通方式。
        if (!localCache.contains(applicationInfo.getAppId())) {
            LOG.debug("本地缓存不存在该应用信息");
            return null;
        }
        // Each cache value is a map from user level to that level's special backend.
        Map<String, SpecialApplicationInfo> specialApplicationInfoMap = localCache.get(applicationInfo.getAppId(), Map.class);
        //不存在用户等级则使用普通方式
        if (!specialApplicationInfoMap.containsKey(ssoUserInfo.getUserLevel())) {
            LOG.debug("本地缓存不存在此专用通道");
            return null;
        }
        SpecialApplicationInfo specialApp = specialApplicationInfoMap.get(ssoUserInfo.getUserLevel());
        //如果pathType为0,说明serverPath为应用名称。
        if (specialApp.getPathType() == 0) {
            ctx.set("serviceId", specialApp.getServerPath());
            LOG.debug("特殊的注册中心ID");
        } else {
            try {
                // A server path that is not a valid URL, for example one lacking a protocol, makes
                // the request fail with an IllegalArgumentException instead of falling back to the
                // normal route.
                ctx.setRouteHost(new URL(specialApp.getServerPath()));
            } catch (MalformedURLException e) {
                throw new IllegalArgumentException(e);
            }
            LOG.debug("特殊的具体服务地址");
        }
        return null;
    }


}
