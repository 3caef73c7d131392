/*
 * The body of one flow-limit check, naming the application, the HTTP method and the URI of the
 * call to count.
 */
package com.talrovex.application.client.ao;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class VerifyApiFlowLimitReq {

    private String appId;

    private String method;

    private String uri;
}
