/*
 * Gives the Zuul components the forwarding address of the security bus by resolving a configured
 * service id through the load balancer, and ranks itself at order 20 among the providers.
 */
package com.talrovex.zuul.security.component;

import com.talrovex.security.zuul.component.ZuulForwardUrlProvider;

import lombok.Data;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cloud.client.loadbalancer.LoadBalancerClient;
import org.springframework.stereotype.Component;

/**
 * 安全总线的地址提供者
 */
@Data
@Component("manager.security")
public class SecurityManagerProvider implements ZuulForwardUrlProvider {

    @Autowired
    private LoadBalancerClient loadBalancerClient;

    /***
     * 安全总线注册id
     */
    @Value("${talrovex.security.service-id.security-bus:server-security-bus}")
    private String security;

    @Override
    public String url() {
        // The address is resolved again on every call rather than stored.
        return getManagerUrlByServiceId(loadBalancerClient, security);
    }

    @Override
    public int order() {
        return 20;
    }
}
