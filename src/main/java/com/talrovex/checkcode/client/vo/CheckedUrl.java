/*
 * One HTTP method and URL pair whose requests must carry a captcha.
 */
package com.talrovex.checkcode.client.vo;

import lombok.Data;

@Data
public class CheckedUrl {

    private String method;

    private String url;
}
