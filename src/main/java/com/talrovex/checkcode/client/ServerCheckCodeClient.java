package com.talrovex.checkcode.client;

import com.talrovex.checkcode.client.vo.CheckCodeReq;
import com.talrovex.checkcode.client.vo.CheckedUrl;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * The captcha server.
 */
@FeignClient(name = "${talrovex.security.service-id.captcha:server-captcha}")
public interface ServerCheckCodeClient {

    /**
     * @return the METHOD+URL pairs that need a captcha
     */
    @GetMapping("/validate/code/checked-urls")
    List<CheckedUrl> checkedUrls();

    /**
     * @return whether the code is the one issued under the uuid; a code is good once
     */
    @PostMapping("/validate/code/check")
    boolean checkCode(@RequestBody CheckCodeReq req);
}
