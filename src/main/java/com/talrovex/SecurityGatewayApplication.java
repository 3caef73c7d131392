package com.talrovex;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.scheduling.annotation.EnableAsync;

/**
 * Starts the gateway with its four parts: application routes, captcha, permission and SSO token.
 */
@SpringBootApplication
@EnableFeignClients
// Class proxies, as the cache flush logics are injected by their own classes.
@EnableAsync(proxyTargetClass = true)
public class SecurityGatewayApplication {

    /**
     * Feign clients and async flushes are switched on here; the Zuul proxy itself is enabled by
     * ZuulApplicationConfiguration.
     */
    public static void main(String[] args) {
        SpringApplication.run(SecurityGatewayApplication.class, args);
    }
}
