package com.talrovex.security.consensus.message;

import lombok.Data;

/**
 * The user of a verified token, sent downstream as X-SSO-User-Info.
 */
@Data
public class SsoUserInfo {

    /**
     * Also sent to the security bus inside CheckPermissionReq.
     */
    private String userId;

    private String userLevel;
}
