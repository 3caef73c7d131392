/*
 * Lists the admin URL of each ZuulForwardUrlProvider under its bean name, sorted by each
 * provider's order() from lowest to highest.
 */
package com.talrovex.security.zuul.component;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Answers the admin URL of each backend, by provider bean name, in the providers' order.
 */
@RestController
public class ManagerUrlController {

    /**
     * Spring injects every ZuulForwardUrlProvider bean here, keyed by bean name.
     */
    private final Map<String, ZuulForwardUrlProvider> providers;

    public ManagerUrlController(Map<String, ZuulForwardUrlProvider> providers) {
        this.providers = providers;
    }

    @GetMapping("/manager-urls")
    public Map<String, String> managerUrls() {
        // A LinkedHashMap keeps the sorted order in the JSON answer. url() is called on each
        // request, so every answer reflects the load balancer's current choice.
        Map<String, String> urls = new LinkedHashMap<>();
        providers.entrySet().stream()
                .sorted(Comparator.comparingInt(entry -> entry.getValue().order()))
                .forEach(entry -> urls.put(entry.getKey(), entry.getValue().url()));
        return urls;
    }
}
