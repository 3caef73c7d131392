package com.talrovex.security.zuul.component;

import java.util.Objects;

import org.springframework.cloud.client.ServiceInstance;
import org.springframework.cloud.client.loadbalancer.LoadBalancerClient;

/**
 * Gives the admin URL of a backend.
 */
public interface ZuulForwardUrlProvider {

    String url();

    /**
     * Where the URL stands among the others, lowest first.
     */
    int order();

    default String getManagerUrlByServiceId(LoadBalancerClient loadBalancer, String serviceId) {
        // The load balancer picks the instance, so calls may answer with different hosts.
        ServiceInstance serviceInstance = loadBalancer.choose(serviceId);
        if (Objects.isNull(serviceInstance)) {
            // Text in place of the URL, so the admin list keeps an entry for a backend with no
            // instance.
            return "not found";
        }
        return "http://" + serviceInstance.getHost() + ":" + serviceInstance.getPort() + "/admin/index.html";
    }
}
