/*
 * The permission verdict and its message; pass is a Boolean object, so it can be null as well as
 * true or false.
 */
package com.talrovex.security.bus.client.ato.vo;

import java.util.List;

import lombok.Data;

@Data
public class CheckPermissionRes {

    private Boolean pass;

    private String message;

    private String expression;

    private String securityResource;

    private List<String> roles;
}
