package com.talrovex.security.consensus.message;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * What the security bus allowed a request by, sent downstream as X-Security-Info.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class SecurityInfo {

    /**
     * The same fields as CheckPermissionRes, without pass and message.
     */
    private String expression;

    private String securityResource;

    private List<String> roles;
}
