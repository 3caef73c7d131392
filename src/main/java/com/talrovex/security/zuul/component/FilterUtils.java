package com.talrovex.security.zuul.component;

import com.talrovex.security.component.common.util.Jsons;
import com.netflix.zuul.context.RequestContext;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stops the current request in a Zuul filter with an answer of its own.
 */
public final class FilterUtils {

    private FilterUtils() {
    }

    public static void notFound(String message) {
        // The code is the status times 100: 404 gives 40400, 500 gives 50000.
        fail(message, 404, 40400);
    }

    public static void forbidden(String message, int code) {
        fail(message, 403, code);
    }

    public static void unauthorized(String message, int code) {
        fail(message, 401, code);
    }

    public static void internalServerError(String message) {
        fail(message, 500, 50000);
    }

    /**
     * Nothing is routed nor forwarded; the answer is the status and a JSON body with the code and
     * the message, and the context is marked "hard-break" so that the later filters leave the
     * request alone.
     */
    public static void fail(String message, int status, int code) {
        RequestContext ctx = RequestContext.getCurrentContext();
        // A LinkedHashMap keeps code before message in the JSON.
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", code);
        body.put("message", message);
        // Without this the routing filters still send the request to the backend.
        ctx.setSendZuulResponse(false);
        // as if SendForwardFilter had run: a request with no route is not forwarded after all
        ctx.set("sendForwardFilter.ran", true);
        ctx.setResponseStatusCode(status);
        ctx.getResponse().setContentType("application/json;charset=utf-8");
        ctx.setResponseBody(Jsons.toJsonString(body));
        // The later filters of this gateway look for this key and skip their work.
        ctx.set("hard-break", true);
    }
}
