package com.talrovex.application.client.ao;

import lombok.Data;

/**
 * One flow-limit rule of an app, matched by HTTP method and URL pattern.
 */
@Data
public class ApiFlowLimitInfo {

    /**
     * Empty for every method.
     */
    private String httpMethod;

    private String apiPattern;
}
