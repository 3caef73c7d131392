/*
 * Supplies the address of the captcha service's admin page as one of the gateway's forward URLs.
 * The service id comes from the property talrovex.security.admin.manager.captcha and defaults to
 * server-captcha. url() asks the load balancer for one instance of that service and builds an
 * address from the instance's host and port.
 */
package com.talrovex.zuul.checkcode.component;

import com.talrovex.security.zuul.component.ZuulForwardUrlProvider;

import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.cloud.client.ServiceInstance;
import org.springframework.cloud.client.loadbalancer.LoadBalancerClient;
import org.springframework.stereotype.Component;

@Component("manager.captcha")
@ConfigurationProperties("talrovex.security.admin.manager")
public class CaptchaManagerProvider implements ZuulForwardUrlProvider {

    private String captcha;

    public String getCaptcha() {
        // With nothing configured, the load balancer is queried for server-captcha.
        return captcha==null?"server-captcha":captcha;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    @Autowired
    private LoadBalancerClient loadBalancer;

    @Override
    public String url() {
        String adminUri = "/admin/index.html";
        String protocol = "http://";
        ServiceInstance serviceInstance = loadBalancer.choose(getCaptcha());
        // When no instance is available, url() returns this literal text instead of an address.
        if(Objects.isNull(serviceInstance)){
            return "not found";
        }
        // The scheme is always http, whatever the instance reports, and the host and port are
        // followed by the fixed admin page path.
        return protocol + serviceInstance.getHost()
                + ":" + serviceInstance.getPort()
                + adminUri;
    }

    @Override
    public int order() {
        return 30;
    }
}
