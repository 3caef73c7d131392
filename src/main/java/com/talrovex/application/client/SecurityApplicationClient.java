package com.talrovex.application.client;

import com.talrovex.application.client.ao.ApiFlowLimitInfo;
import com.talrovex.application.client.ao.ApplicationProperties;
import com.talrovex.application.client.ao.GetAllSpecialAppInfoRes;
import com.talrovex.application.client.ao.VerifyApiFlowLimitReq;

import java.util.List;
import java.util.Map;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * The application center.
 */
@FeignClient(name = "${talrovex.security.service-id.application:server-application}")
public interface SecurityApplicationClient {

    /**
     * Every application to route; each entry becomes one Zuul route when the routes are flushed.
     */
    @GetMapping("/application/apps")
    List<ApplicationProperties> queryAllAppList();

    /**
     * @return app id -> its flow-limit rules
     */
    @GetMapping("/application/api-flow-limits")
    Map<String, List<ApiFlowLimitInfo>> getAllApiFlowLimitInfoMap();

    /**
     * Special channels by app and user level, loaded into the special-application-info cache at
     * start.
     */
    @GetMapping("/application/special-apps")
    GetAllSpecialAppInfoRes getAllSpecialAppInfo();

    /**
     * Counts a call; one over the limit is refused with an error status, raised as an exception.
     */
    @PostMapping("/application/api-flow-limit/verify")
    void verifyApiFlowLimit(@RequestBody VerifyApiFlowLimitReq req);
}
