package com.talrovex.security.component.common.util;

import javax.servlet.http.HttpServletRequest;

import org.springframework.util.StringUtils;

public final class IpUtils {

    private IpUtils() {
    }

    /**
     * The first address of X-Forwarded-For when a proxy set it, else the address that connected.
     */
    public static String getClientIp(HttpServletRequest request) {
        String forwarded = request.getHeader("X-Forwarded-For");
        if (StringUtils.hasText(forwarded)) {
            return forwarded.split(",")[0].trim();
        }
        return request.getRemoteAddr();
    }
}
