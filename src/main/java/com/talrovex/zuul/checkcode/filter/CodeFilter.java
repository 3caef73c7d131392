/*
 * A pre-routing Zuul filter that requires a valid captcha on requests whose "METHOD path" key is
 * in the check-captcha-url cache. shouldFilter skips requests already flagged hard-break or
 * sys-admin-app in the request context and otherwise looks up the key. run then reads the
 * X-Validate-Info header, parses it into a map, and asks the check-code service to verify its code
 * and uuid. Every failure path reports through FilterUtils and returns early. Success sets status
 * 200 and lets the request be sent on.
 */
package com.talrovex.zuul.checkcode.filter;

import com.talrovex.checkcode.client.ServerCheckCodeClient;
import com.talrovex.checkcode.client.vo.CheckCodeReq;
import com.talrovex.security.component.cache.base.LocalCache;
import com.talrovex.security.component.common.util.Jsons;
import com.talrovex.security.zuul.component.FilterUtils;
import com.talrovex.security.zuul.component.ZuulComponentConstants;
import com.netflix.zuul.ZuulFilter;
import com.netflix.zuul.context.RequestContext;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;
import org.springframework.util.Base64Utils;
import org.springframework.util.StringUtils;

@SuppressWarnings("all")
@Component
public class CodeFilter extends ZuulFilter {

    private static final Logger log = LoggerFactory.getLogger(CodeFilter.class);

    private final ServerCheckCodeClient serverCheckCodeClient;

    /**
     * This is the same instance CaptchaCacheFlushLogic fills, selected by bean name.
     */
    private final LocalCache localCache;

    public CodeFilter(ServerCheckCodeClient serverCheckCodeClient,
                      @Qualifier("check-captcha-url") LocalCache localCache) {
        this.serverCheckCodeClient = serverCheckCodeClient;
        this.localCache = localCache;
    }


    @Override
    public String filterType() {
        return "pre";
    }

    @Override
    public int filterOrder() {
        return ZuulComponentConstants.CHECK_CAPTCHA_FILTER_ORDER;
    }

    @Override
    public boolean shouldFilter() {
        RequestContext ctx = RequestContext.getCurrentContext();

        // These flags are set earlier in the request context, and their presence alone bypasses
        // the check, whatever their value.
        if(ctx.get("hard-break") != null)
            return false;

        if(ctx.get("sys-admin-app") != null)
            return false;

        String uri = ctx.getRequest().getRequestURI();
        log.debug("Should check captcha?");
        // Uses the cache key format, so a GET of /validate/code/getCode looks up "GET
        // /validate/code/getCode". getRequestURI excludes the query string, so the query string
        // never affects the match.
        return localCache.contains(ctx.getRequest().getMethod()+" "+uri);
    }

    @Override
    public Object run() {
        RequestContext ctx = RequestContext.getCurrentContext();
        HttpServletRequest request = ctx.getRequest();
        String captchaInfo = request.getHeader("X-Validate-Info");
        // A missing or empty header is rejected with code 50002 before any parsing.
        if(StringUtils.isEmpty(captchaInfo)) {
            FilterUtils.forbidden("图形验证码检验失败",50002);
            return null;
        }else {
            try {
                Map captcha;
                // header holds Base64-encoded JSON, or plain JSON as a fallback
                try{
                    // Text that is not valid Base64 makes decoding throw, and that exception
                    // triggers the plain-JSON attempt below.
                    byte[] info = Base64Utils.decodeFromString(captchaInfo);
                    captcha = Jsons.parse(info, Map.class);
                }catch (Exception e){
                    try {
                        captcha = Jsons.parse(captchaInfo, Map.class);
                    }catch (Exception ex){
                        FilterUtils.forbidden("图形验证码检验失败",50002);
                        return null;
                    }
                }
                log.info("captcha: {}", captcha);
                // Covers a parser result of null, which is reported as a server error rather than
                // as forbidden.
                if(null == captcha) {
                    FilterUtils.internalServerError("X-Validate-Info不能为空");
                    return null;
                }
                CheckCodeReq checkCodeReq = new CheckCodeReq();
                // A non-string code or uuid throws ClassCastException here, and the outer catch
                // turns it into a server error carrying the exception message.
                checkCodeReq.setCode((String) captcha.get("code"));
                checkCodeReq.setUuid((String) captcha.get("uuid"));
                if(!serverCheckCodeClient.checkCode(checkCodeReq)) {
                    // A false verdict gets status 500 with code 50001, which keeps it apart from
                    // the 50002 used for missing or unparseable input.
                    FilterUtils.fail("图形验证码不正确",500,50001);
                    return null;
                }
            } catch (Exception e) {
                FilterUtils.internalServerError(e.getMessage());
                return null;
            }
        }
        // Reached only after verification passed, because every failure path returns earlier.
        ctx.setSendZuulResponse(true);
        ctx.setResponseStatusCode(200);
        return null;
    }


}
