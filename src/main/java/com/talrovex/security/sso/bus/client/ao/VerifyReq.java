/*
 * The token check request: the token, the caller's IP, and the method and URI being called.
 */
package com.talrovex.security.sso.bus.client.ao;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class VerifyReq {

    private String token;

    private String ip;

    private String method;

    private String uri;
}
