package com.talrovex.security.zuul.component;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Orders and context keys of the gateway's filters. Captcha, token, application and permission
 * run in that order between Zuul's FormBodyWrapperFilter (-1) and PreDecorationFilter (5); the
 * special channel runs after PreDecorationFilter, whose target it overrides.
 */
public final class ZuulComponentConstants {

    /**
     * Must stay above -1 and below 5 to fall between FormBodyWrapperFilter and
     * PreDecorationFilter.
     */
    public static final int CHECK_CAPTCHA_FILTER_ORDER = 1;

    public static final int VERIFY_TOKEN_FILTER_ORDER = 2;

    public static final int APPLICATION_IDENTIFICATION_FILTER_ORDER = 3;

    /**
     * Comes after token and application, since the permission request carries both the user and
     * the application id.
     */
    public static final int PERMISSION_FILTER_ORDER = 4;

    /**
     * Must stay above 5, so PreDecorationFilter has already set the target that this filter
     * overrides.
     */
    public static final int BIZ_SERVER_ROUTE_FILTER_ORDER = 6;

    /**
     * Context key of the {@code SsoUserInfo} of a verified token.
     */
    public static final String VERIFY_TOKEN_FLAG = "verify-token-user";

    /**
     * Context key of the {@code ApplicationInfo} of an identified application.
     */
    public static final String APPLICATION_IDENTIFICATION_FLAG = "application-info";

    /**
     * Ids of the fixed routes of the SSO, captcha and security route locators.
     */
    public static final List<String> SYSTEM_APP_ID_LIST = Collections.unmodifiableList(Arrays.asList(
            "sys.sso.login", "sys.sso.logout", "sys.sso.user.session", "sys.sso.typed.user.session",
            "sys.sso.child.user.session", "sys.sso.child.devices", "sys.sso.types", "sys.sso.action.session",
            "sys.sso.action.adjuster", "sys.sso.action.session.id", "sys.captcha.code",
            "sys.security.ui.components"));

    private ZuulComponentConstants() {
    }
}
