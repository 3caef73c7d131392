/*
 * Supplies a gateway forward URL for the application service by resolving its service id through
 * the load balancer.
 */
package com.talrovex.zuul.application.component;

import com.talrovex.security.zuul.component.ZuulForwardUrlProvider;

import lombok.Data;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cloud.client.loadbalancer.LoadBalancerClient;
import org.springframework.stereotype.Component;

/**
 * 功能: 当前服务的获取service-id的方式  <br/>
 */
@Data
@Component("manager.application")
public class ApplicationManagerProvider implements ZuulForwardUrlProvider {

    /**
     * Service id, taken from the property or defaulting to server-application when it is unset.
     */
    @Value("${talrovex.security.service-id.application:server-application}")
    private String application;

    @Autowired
    private LoadBalancerClient loadBalancer;

    @Override
    public String url() {
        // Delegates to getManagerUrlByServiceId with the injected balancer and the configured id.
        return getManagerUrlByServiceId(loadBalancer, application);
    }

    @Override
    public int order() {
        return 5;
    }

}
