/*
 * URL-encodes text as UTF-8 in form style, so a space becomes "+" and "/" becomes "%2F".
 */
package com.talrovex.security.component.common.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class Strings {

    private Strings() {
    }

    public static String urlEncodeUTF8(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this checked exception is only rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }
}
