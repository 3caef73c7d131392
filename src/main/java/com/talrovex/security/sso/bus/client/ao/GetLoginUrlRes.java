package com.talrovex.security.sso.bus.client.ao;

import java.util.List;

import lombok.Data;

/**
 * Answer of the SSO bus with the URL patterns that need no token.
 */
@Data
public class GetLoginUrlRes {

    /**
     * Ant patterns of the URLs that need no token.
     */
    private List<String> urls;
}
