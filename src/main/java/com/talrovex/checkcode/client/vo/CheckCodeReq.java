/*
 * The captcha check body, holding the code that was typed and the uuid it was issued under.
 */
package com.talrovex.checkcode.client.vo;

import lombok.Data;

@Data
public class CheckCodeReq {

    private String code;

    private String uuid;
}
