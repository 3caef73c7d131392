/*
 * Supplies the forward URL of the SSO bus manager to the gateway, resolving the service id through
 * the load balancer via the inherited helper.
 */
package com.talrovex.zuul.sso.component;

import com.talrovex.security.zuul.component.ZuulForwardUrlProvider;

import lombok.Data;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cloud.client.loadbalancer.LoadBalancerClient;
import org.springframework.stereotype.Component;

@Component(value = "manager.sso")
@Data
public class SsoManagerProvider implements ZuulForwardUrlProvider {

    @Autowired
    private LoadBalancerClient loadBalancerClient;

    /**
     * Service id of the SSO bus; defaults to server-sso-bus when the property is unset.
     */
    @Value("${talrovex.security.service-id.sso-bus:server-sso-bus}")
    private String sso;


    @Override
    public String url() {
        return getManagerUrlByServiceId(loadBalancerClient,sso);
    }

    @Override
    public int order() {
        return 10;
    }
}
