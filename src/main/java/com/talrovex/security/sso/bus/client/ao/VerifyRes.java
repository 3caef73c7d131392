/*
 * The token verdict: pass, plus a message and business code for a refusal, the user, and a renewed
 * token when there is one.
 */
package com.talrovex.security.sso.bus.client.ao;

import com.talrovex.security.consensus.message.SsoUserInfo;

import lombok.Data;

@Data
public class VerifyRes {

    private boolean pass;

    private String message;

    private int bizCode;

    private SsoUserInfo ssoUser;

    /**
     * A renewed token, or null.
     */
    private String token;
}
