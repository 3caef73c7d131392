package com.talrovex.security.consensus.config;

import lombok.Data;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Route targets of the backends, on the same settings and defaults as their manager providers.
 */
@Data
@Component
public class SecurityConfig {

    /**
     * Same key and default as SsoBusClient, so the route and the client reach one service.
     */
    @Value("${talrovex.security.service-id.sso-bus:server-sso-bus}")
    private String ssoBus;

    @Value("${talrovex.security.service-id.security-bus:server-security-bus}")
    private String securityBus;

    @Value("${talrovex.security.admin.manager.captcha:server-captcha}")
    private String captcha;
}
