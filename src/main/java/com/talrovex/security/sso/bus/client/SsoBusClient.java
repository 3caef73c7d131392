/*
 * Feign client of the SSO bus. One call lists the URL patterns that can be reached without a
 * token, and the other verifies a token for one request.
 */
package com.talrovex.security.sso.bus.client;

import com.talrovex.security.sso.bus.client.ao.GetLoginUrlRes;
import com.talrovex.security.sso.bus.client.ao.VerifyReq;
import com.talrovex.security.sso.bus.client.ao.VerifyRes;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * The SSO bus.
 */
@FeignClient(name = "${talrovex.security.service-id.sso-bus:server-sso-bus}")
public interface SsoBusClient {

    @GetMapping("/sso/login-urls")
    GetLoginUrlRes getLoginUrls();

    /**
     * The caller's IP, method and URI travel with the token; VerifyRes carries the verdict.
     */
    @PostMapping("/sso/verify")
    VerifyRes verify(@RequestBody VerifyReq req);
}
