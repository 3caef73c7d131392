package stubs;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.util.AntPathMatcher;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Stand-in for the gateway's four backends, the application center, the captcha server, the
 * security bus and the SSO bus (a plain sign-in stand-in), and for a downstream application that
 * echoes what it received. Not part of the gateway: every answer is computed from the request and
 * data.json.
 */
@SpringBootApplication
@RestController
public class BackendsStub {

    public static class User {
        public String userId;
        public String password;
        public String userLevel;
        public List<String> roles;
    }

    public static class FlowLimit {
        public String httpMethod;
        public String apiPattern;
        public int limit;
        public int windowSeconds;
    }

    public static class Permission {
        public String role;
        public String method;
        public String pattern;
    }

    public static class Data {
        public List<User> users;
        public int tokenSeconds;
        public List<String> loginUrls;
        public List<Map<String, String>> captchaUrls;
        public List<Map<String, Object>> applications;
        public Map<String, List<FlowLimit>> flowLimits;
        public Map<String, Map<String, Map<String, Object>>> specialChannels;
        public Map<String, List<String>> noPermControlUrls;
        public Map<String, List<Permission>> permissions;
    }

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final AntPathMatcher matcher = new AntPathMatcher();
    private final Random random = new Random();
    private final Data data;
    /** token -> user id and the second it was issued */
    private final Map<String, Object[]> tokens = new ConcurrentHashMap<>();
    /** captcha uuid -> code */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    /** app id + rule -> window start (ms) and calls in it */
    private final Map<String, long[]> counters = new HashMap<>();

    @Value("${server.port}")
    private int port;

    public BackendsStub() throws IOException {
        try (InputStream in = getClass().getResourceAsStream("/data.json")) {
            data = MAPPER.readValue(in, Data.class);
        }
    }

    public static void main(String[] args) {
        SpringApplication.run(BackendsStub.class, args);
    }

    private User user(String userId) {
        return data.users.stream().filter(u -> u.userId.equals(userId)).findFirst().orElse(null);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** The user that the gateway sends downstream in X-SSO-User-Info (Base64 JSON). */
    private static Map<?, ?> ssoUser(String header) throws IOException {
        return header == null ? null : MAPPER.readValue(Base64.getDecoder().decode(header), Map.class);
    }

    // ---- SSO bus ----

    @PostMapping("/token/login")
    public ResponseEntity<Map<String, Object>> login(@RequestBody Map<String, String> login) {
        User user = user(login.get("userId"));
        if (user == null || !user.password.equals(login.get("password"))) {
            return ResponseEntity.status(HttpStatus.UNAUTHORIZED).body(map("message", "wrong user or password"));
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, new Object[]{user.userId, System.currentTimeMillis() / 1000});
        return ResponseEntity.ok(map("token", token, "expiresIn", data.tokenSeconds));
    }

    @GetMapping("/sso/login-urls")
    public Map<String, Object> loginUrls() {
        return map("urls", data.loginUrls);
    }

    /** A token past half its life is renewed: the answer carries a new token. */
    @PostMapping("/sso/verify")
    public Map<String, Object> verify(@RequestBody Map<String, String> req) {
        Object[] issued = req.get("token") == null ? null : tokens.get(req.get("token"));
        long now = System.currentTimeMillis() / 1000;
        if (issued == null || now - (long) issued[1] > data.tokenSeconds) {
            return map("pass", false, "message", "token is unknown or expired", "bizCode", 40101);
        }
        User user = user((String) issued[0]);
        String renewed = null;
        if (now - (long) issued[1] > data.tokenSeconds / 2) {
            renewed = UUID.randomUUID().toString();
            tokens.put(renewed, new Object[]{user.userId, now});
        }
        return map("pass", true, "ssoUser", map("userId", user.userId, "userLevel", user.userLevel), "token", renewed);
    }

    /** The other /token/... routes: who is signed in; a logout ends all tokens of that user. */
    @RequestMapping("/token/**")
    public Map<String, Object> token(HttpServletRequest request,
                                     @RequestHeader(value = "X-SSO-User-Info", required = false) String userInfo) throws IOException {
        Map<?, ?> user = ssoUser(userInfo);
        if (user != null && request.getRequestURI().equals("/token/logout")) {
            tokens.values().removeIf(issued -> issued[0].equals(user.get("userId")));
        }
        return map("path", request.getRequestURI(), "user", user);
    }

    // ---- captcha server ----

    @GetMapping("/validate/code/getCode")
    public Map<String, Object> getCode() {
        String uuid = UUID.randomUUID().toString();
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(uuid, code);
        // a real captcha server draws the code in a picture
        return map("uuid", uuid, "code", code);
    }

    @PostMapping("/validate/code/check")
    public boolean checkCode(@RequestBody Map<String, String> req) {
        return req.get("uuid") != null && req.get("code") != null && req.get("code").equals(codes.remove(req.get("uuid")));
    }

    @GetMapping("/validate/code/checked-urls")
    public List<Map<String, String>> checkedUrls() {
        return data.captchaUrls;
    }

    // ---- security bus ----

    @GetMapping("/security/no-perm-control-urls")
    public Map<String, Object> noPermControlUrls() {
        return map("urls", data.noPermControlUrls);
    }

    private List<Permission> permissions(String appId, User user) {
        List<Permission> granted = new ArrayList<>();
        for (Permission p : data.permissions.getOrDefault(appId, Collections.emptyList())) {
            if (user != null && user.roles.contains(p.role)) {
                granted.add(p);
            }
        }
        return granted;
    }

    /** An app with no rules has no permission system: it passes with no resource. */
    @PostMapping("/security/check-permission")
    public Map<String, Object> checkPermission(@RequestBody Map<String, Object> req) {
        String appId = (String) req.get("applicationId");
        String method = (String) req.get("method");
        String url = (String) req.get("url");
        User user = user((String) ((Map<?, ?>) req.get("ssoUser")).get("userId"));
        List<String> roles = user == null ? Collections.emptyList() : user.roles;
        if (!data.permissions.containsKey(appId)) {
            return map("pass", true, "roles", roles);
        }
        for (Permission p : permissions(appId, user)) {
            if (("*".equals(p.method) || p.method.equals(method)) && matcher.match(p.pattern, url)) {
                return map("pass", true, "expression", "hasRole('" + p.role + "')",
                        "securityResource", p.method + " " + p.pattern, "roles", roles);
            }
        }
        return map("pass", false, "message", "no permission for " + method + " " + url);
    }

    @GetMapping("/security/{appId}/user-ui-components")
    public List<Permission> userUiComponents(@PathVariable String appId,
                                             @RequestHeader(value = "X-SSO-User-Info", required = false) String userInfo) throws IOException {
        Map<?, ?> user = ssoUser(userInfo);
        return permissions(appId, user == null ? null : user((String) user.get("userId")));
    }

    // ---- application center ----

    @GetMapping("/application/apps")
    public List<Map<String, Object>> apps() {
        return data.applications;
    }

    @GetMapping("/application/api-flow-limits")
    public Map<String, List<FlowLimit>> flowLimits() {
        return data.flowLimits;
    }

    @GetMapping("/application/special-apps")
    public Map<String, Object> specialApps() {
        return map("appInfo", data.specialChannels);
    }

    /** Counts a call under the first rule of the app that matches it; over the limit is refused. */
    @PostMapping("/application/api-flow-limit/verify")
    public ResponseEntity<Map<String, Object>> verifyFlowLimit(@RequestBody Map<String, String> req) {
        List<FlowLimit> rules = data.flowLimits.getOrDefault(req.get("appId"), Collections.emptyList());
        for (int i = 0; i < rules.size(); i++) {
            FlowLimit rule = rules.get(i);
            boolean methodMatches = rule.httpMethod == null || rule.httpMethod.isEmpty() || rule.httpMethod.equals(req.get("method"));
            if (!methodMatches || !matcher.match(rule.apiPattern, req.get("uri"))) {
                continue;
            }
            long now = System.currentTimeMillis();
            synchronized (counters) {
                long[] counter = counters.computeIfAbsent(req.get("appId") + "#" + i, k -> new long[]{now, 0});
                if (now - counter[0] >= rule.windowSeconds * 1000L) {
                    counter[0] = now;
                    counter[1] = 0;
                }
                if (++counter[1] > rule.limit) {
                    return ResponseEntity.status(HttpStatus.TOO_MANY_REQUESTS)
                            .body(map("message", "more than " + rule.limit + " calls in " + rule.windowSeconds + "s"));
                }
            }
            break;
        }
        return ResponseEntity.ok(map("pass", true));
    }

    // ---- downstream application ----

    @RequestMapping("/**")
    public Map<String, Object> echo(HttpServletRequest request) {
        Map<String, String> headers = new LinkedHashMap<>();
        for (String name : Collections.list(request.getHeaderNames())) {
            if (name.toLowerCase().startsWith("x-")) {
                headers.put(name, request.getHeader(name));
            }
        }
        return map("method", request.getMethod(), "path", request.getRequestURI(), "port", port, "headers", headers);
    }
}
