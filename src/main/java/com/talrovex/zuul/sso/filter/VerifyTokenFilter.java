/*
 * Checks the caller's token on each request before Zuul routes it. shouldFilter lets a request
 * through unchecked when the context carries a skip marker or the URI matches a pattern in the
 * login URL cache; otherwise run asks the SSO bus to verify the token. On success it passes the
 * user downstream as a header and in the request context, and returns any renewed token to the
 * client.
 */
package com.talrovex.zuul.sso.filter;

import com.talrovex.security.component.cache.base.LocalCache;
import com.talrovex.security.component.common.util.IpUtils;
import com.talrovex.security.component.common.util.Jsons;
import com.talrovex.security.sso.bus.client.SsoBusClient;
import com.talrovex.security.sso.bus.client.ao.VerifyReq;
import com.talrovex.security.sso.bus.client.ao.VerifyRes;
import com.talrovex.security.zuul.component.FilterUtils;
import com.talrovex.security.zuul.component.ZuulComponentConstants;
import com.netflix.zuul.ZuulFilter;
import com.netflix.zuul.context.RequestContext;
import com.netflix.zuul.exception.ZuulException;

import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;
import org.springframework.util.AntPathMatcher;

@Component
public class VerifyTokenFilter extends ZuulFilter {

    private final static Logger LOG = LoggerFactory.getLogger(VerifyTokenFilter.class);


    private final LocalCache localCache;

    private final SsoBusClient ssoBusClient;

    private final AntPathMatcher antPathMatcher;
    
    public VerifyTokenFilter(@Qualifier(value = "login-url-cache") LocalCache localCache, 
                             SsoBusClient ssoBusClient, 
                             AntPathMatcher antPathMatcher) {
        this.localCache = localCache;
        this.ssoBusClient = ssoBusClient;
        this.antPathMatcher = antPathMatcher;
    }


    @Override
    public String filterType() {
        return "pre";
    }

    @Override
    public int filterOrder() {
        return ZuulComponentConstants.VERIFY_TOKEN_FILTER_ORDER;
    }

    @Override
    public boolean shouldFilter() {
        RequestContext ctx = RequestContext.getCurrentContext();
        // When either context key is present, verification is skipped entirely for this request.
        if(ctx.get("hard-break")!=null){
            return false;
        }
        if(ctx.get("sys-admin-app")!=null){
            return false;
        }
        LOG.debug("Should verify token?");
        String uri  = ctx.getRequest().getRequestURI();
        for (String u : localCache.keys()) {
            if(antPathMatcher.match(u,uri)){
                // Matched requests skip the check but still forward the raw Authorization header
                // downstream as X-Token.
                ctx.addZuulRequestHeader("X-Token",ctx.getRequest().getHeader("Authorization"));
                return false;
            }
        }
        return true;
    }


    @Override
    public Object run() throws ZuulException {
        LOG.debug("开始用户识别");
        RequestContext ctx = RequestContext.getCurrentContext();
        ctx.addZuulResponseHeader("Content-Type","application/json;charset=utf-8");
        HttpServletRequest request = ctx.getRequest();
        String token = request.getHeader("Authorization");
        // The header takes precedence over the token query parameter, and the token is passed on
        // exactly as received, with no prefix removed.
        if(Objects.isNull(token)){
            token = request.getParameter("token");
            if(Objects.isNull(token)){
                FilterUtils.unauthorized("request header [Authorization] or request param [token] is missing",40100);
                return null;
            }
        }
        String ip = IpUtils.getClientIp(request);

        LOG.debug("开始Token 校验");
        // The verify request carries the client IP, HTTP method and URI alongside the token, so
        // the bus receives the full request target and not only the token.
        VerifyRes verifyRes = ssoBusClient.verify(new VerifyReq(token,ip,request.getMethod(),request.getRequestURI()));
        LOG.debug("Token 校验结束");

        if(!verifyRes.isPass()){
            // Message and business code come from the bus response.
            FilterUtils.unauthorized(verifyRes.getMessage(),verifyRes.getBizCode());
            return null;
        }
        //记录登入用户信息
        ctx.addZuulRequestHeader("X-SSO-User-Info", Jsons.toJsonBase64Code(verifyRes.getSsoUser()));
        //返回新Token
        if(Objects.nonNull(verifyRes.getToken())){
            ctx.addZuulResponseHeader("X-New-Token", verifyRes.getToken());
        }
        // Later filters can read the verified user from the context under this key.
        ctx.set(ZuulComponentConstants.VERIFY_TOKEN_FLAG,verifyRes.getSsoUser());
        LOG.debug("用户识别结果：{}",verifyRes.getSsoUser());
        return null;
    }

}
