/*
 * The permission question: which user, in which application, calls which method and URL.
 */
package com.talrovex.security.bus.client.ato.vo;

import com.talrovex.security.consensus.message.SsoUserInfo;

import lombok.Data;

@Data
public class CheckPermissionReq {

    private SsoUserInfo ssoUser;

    private String applicationId;

    private String method;

    private String url;
}
