/*
 * Feign client of the security bus, located through the configured service id. One call lists, per
 * application, the URL patterns that skip the permission check. The other asks whether one user
 * may make one request.
 */
package com.talrovex.security.bus.client;

import com.talrovex.security.bus.client.ato.vo.CheckPermissionReq;
import com.talrovex.security.bus.client.ato.vo.CheckPermissionRes;
import com.talrovex.security.bus.client.ato.vo.GetCheckPermControlUrlsRes;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * The security bus.
 */
@FeignClient(name = "${talrovex.security.service-id.security-bus:server-security-bus}")
public interface SecurityBusClient {

    /**
     * The answer maps each app id to its exempt Ant patterns.
     */
    @GetMapping("/security/no-perm-control-urls")
    GetCheckPermControlUrlsRes getCheckPermControlUrls();

    /**
     * The pass field decides the request, and the other fields describe what the grant rests on.
     */
    @PostMapping("/security/check-permission")
    CheckPermissionRes checkPermission(@RequestBody CheckPermissionReq req);
}
