/*
 * Starts the whole gateway on a random port, with flush retries turned off, and replaces the four
 * backend Feign clients with Mockito beans. Ribbon points every backend and application service id
 * at two local echo servers, so each routed answer shows the method, the path and the X- headers
 * that reached downstream. Before each test it waits for pending asynchronous work, stubs the
 * backends, reloads every cache and the routes from them, and waits again. Each test then sends
 * requests through TestRestTemplate and asserts on the status, the JSON error code or the echoed
 * lines.
 */
package com.talrovex;

import com.talrovex.application.client.SecurityApplicationClient;
import com.talrovex.application.client.ao.ApiFlowLimitInfo;
import com.talrovex.application.client.ao.ApplicationProperties;
import com.talrovex.application.client.ao.GetAllSpecialAppInfoRes;
import com.talrovex.application.client.ao.SpecialApplicationInfo;
import com.talrovex.checkcode.client.ServerCheckCodeClient;
import com.talrovex.checkcode.client.vo.CheckCodeReq;
import com.talrovex.checkcode.client.vo.CheckedUrl;
import com.talrovex.security.bus.client.SecurityBusClient;
import com.talrovex.security.bus.client.ato.vo.CheckPermissionReq;
import com.talrovex.security.bus.client.ato.vo.CheckPermissionRes;
import com.talrovex.security.bus.client.ato.vo.GetCheckPermControlUrlsRes;
import com.talrovex.security.component.cache.base.LocalCache;
import com.talrovex.security.component.common.util.Jsons;
import com.talrovex.security.consensus.message.SsoUserInfo;
import com.talrovex.security.sso.bus.client.SsoBusClient;
import com.talrovex.security.sso.bus.client.ao.GetLoginUrlRes;
import com.talrovex.security.sso.bus.client.ao.VerifyReq;
import com.talrovex.security.sso.bus.client.ao.VerifyRes;
import com.talrovex.zuul.application.cache.ApiFlowLimitCacheFlushLogic;
import com.talrovex.zuul.application.cache.ApplicationRoutesFlushLogic;
import com.talrovex.zuul.application.cache.SpecialApplicationCacheFlushLogic;
import com.talrovex.zuul.checkcode.cache.CaptchaCacheFlushLogic;
import com.talrovex.zuul.security.cache.SecurityCacheFlushLogic;
import com.talrovex.zuul.sso.cache.SsoCacheFlushLogic;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.MockBean;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.cloud.netflix.zuul.filters.Route;
import org.springframework.cloud.netflix.zuul.filters.RouteLocator;
import org.springframework.context.ApplicationContext;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.Mockito.doNothing;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

/**
 * What the gateway does, through its own filters as Zuul runs them. The four backends are
 * mocked at their clients; the downstream applications are two echoes served by this test.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "talrovex.security.zuul.cache-flush.retry-times=0",
        "talrovex.security.zuul.cache-flush.retry-interval-millis=0"})
class GatewayTest {

    /** Answers its name, the method and path it received and its X-* headers. */
    private static HttpServer echo(String name) {
        // Port 0 lets the system pick a free port, which is read later through getAddress().
        try {
            // A backlog of 0 asks HttpServer for the system default queue length.
            HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
            server.createContext("/", exchange -> {
                // The first line is "name METHOD path". Tests match it with startsWith; for
                // example, /demo/hello routed to demo-service arrives as "echo GET /hello".
                StringBuilder body = new StringBuilder(name + " " + exchange.getRequestMethod() + " "
                        + exchange.getRequestURI().getPath() + "\n");
                exchange.getRequestHeaders().forEach((header, values) -> {
                    // Header names are lowercased so the assertions, such as "x-sso-user-info: ",
                    // do not depend on how the names are cased. Only the first value of each
                    // header is written.
                    if (header.toLowerCase().startsWith("x-")) {
                        body.append(header.toLowerCase()).append(": ").append(values.get(0)).append("\n");
                    }
                });
                byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
                // The exact byte length is sent as Content-Length, so the body is not chunked.
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            });
            server.start();
            return server;
        } catch (IOException e) {
            // The server is created from a static initializer, so the IOException is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }

    // Both servers start when the class loads, before Spring asks backends() for their ports.
    private static final HttpServer ECHO = echo("echo");
    private static final HttpServer CHANNEL = echo("channel");
    // These ports read the servers above, so they must stay declared after them.
    private static final int ECHO_PORT = ECHO.getAddress().getPort();
    private static final int CHANNEL_PORT = CHANNEL.getAddress().getPort();

    // Registered before the context starts, these lists give Ribbon fixed servers in place of
    // discovery.
    @DynamicPropertySource
    static void backends(DynamicPropertyRegistry registry) {
        for (String serviceId : Arrays.asList("server-sso-bus", "server-captcha", "server-security-bus",
                "server-application", "demo-service")) {
            // The fixed SSO, captcha and security routes and the demo application all forward to
            // the echo server. LoadBalancerClient.choose also picks it, which gives the admin URLs
            // asserted in managerUrlsAreListedInOrder.
            registry.add(serviceId + ".ribbon.listOfServers", () -> "localhost:" + ECHO_PORT);
        }
        // vip-service is the level-2 special channel's service id, so its answers begin with
        // "channel".
        registry.add("vip-service.ribbon.listOfServers", () -> "localhost:" + CHANNEL_PORT);
    }

    // pathType 0 makes serverPath a service id; any other value makes it a URL.
    private static ApplicationProperties app(String appId, String prefix, int pathType, String serverPath) {
        ApplicationProperties app = new ApplicationProperties();
        app.setAppId(appId);
        app.setZuulPrefix(prefix);
        app.setPathType(pathType);
        app.setServerPath(serverPath);
        return app;
    }

    private static SpecialApplicationInfo channel(int pathType, String serverPath) {
        SpecialApplicationInfo channel = new SpecialApplicationInfo();
        channel.setPathType(pathType);
        channel.setServerPath(serverPath);
        return channel;
    }

    // Builds the SSO answer from the token. Tokens "1", "2" and "3" pass, with userId "u-<token>"
    // and a user level equal to the token; "2", for example, gives user u-2 at level 2, which
    // selects a special channel.
    private static VerifyRes verifyRes(VerifyReq req) {
        VerifyRes res = new VerifyRes();
        // token "<level>" or "renew"; any other token is refused
        if (!Arrays.asList("1", "2", "3", "renew").contains(req.getToken())) {
            // pass keeps its default of false, so the gateway refuses with 401 and this bizCode,
            // as tokenIsCheckedAndTheUserPassedOn asserts.
            res.setMessage("bad token");
            res.setBizCode(40199);
            return res;
        }
        SsoUserInfo user = new SsoUserInfo();
        user.setUserId("u-" + req.getToken());
        user.setUserLevel(req.getToken());
        res.setPass(true);
        res.setSsoUser(user);
        // Only "renew" comes back with a renewed token; every other token gets null, so no
        // X-New-Token header is sent.
        res.setToken("renew".equals(req.getToken()) ? "new-token" : null);
        return res;
    }

    // Refuses only DELETE, putting the URL in the message. The expression, resource and roles feed
    // the X-Security-Info header checked in permissionIsDecidedByTheSecurityBus.
    private static CheckPermissionRes checkPermission(CheckPermissionReq req) {
        CheckPermissionRes res = new CheckPermissionRes();
        res.setPass(!"DELETE".equals(req.getMethod()));
        res.setMessage("denied " + req.getUrl());
        res.setExpression("hasRole('reader')");
        res.setSecurityResource("GET /demo/**");
        res.setRoles(Collections.singletonList("reader"));
        return res;
    }

    // @MockBean replaces the Feign client in the context, so no backend call leaves the process.
    // These mocks are reset after each test.
    @MockBean
    private SsoBusClient ssoBusClient;

    @MockBean
    private ServerCheckCodeClient serverCheckCodeClient;

    @MockBean
    private SecurityBusClient securityBusClient;

    @MockBean
    private SecurityApplicationClient applicationClient;

    @Autowired
    private TestRestTemplate rest;

    @Autowired
    private RouteLocator routeLocator;

    // Spring Boot's auto-configured executor. The test relies on @Async flushes running on it.
    @Autowired
    private ThreadPoolTaskExecutor applicationTaskExecutor;

    @Autowired
    private ApplicationContext context;

    /** The caches and routes load asynchronously: wait until every flush is done. */
    private void awaitFlushes() throws InterruptedException {
        // Polls every 100 ms, at most 100 times (about 10 s), until the completed count reaches
        // the task count. Both counts are approximate per ThreadPoolExecutor, and the wait ends
        // quietly at the limit.
        ThreadPoolExecutor executor = applicationTaskExecutor.getThreadPoolExecutor();
        for (int i = 0; i < 100 && executor.getCompletedTaskCount() < executor.getTaskCount(); i++) {
            Thread.sleep(100);
        }
    }

    // Looks up a LocalCache bean by name; each flush in loadBackends fills the cache named for it.
    private LocalCache cache(String name) {
        return context.getBean(name, LocalCache.class);
    }

    /** The backends' answers, then the caches and routes loaded again from them as at start. */
    @BeforeEach
    void loadBackends() throws InterruptedException {
        // Waiting first keeps a flush still running from startup or from the previous test from
        // interleaving with the reload below.
        awaitFlushes();
        GetLoginUrlRes loginUrls = new GetLoginUrlRes();
        // Only /token/login is reachable without a token.
        loginUrls.setUrls(Collections.singletonList("/token/login"));
        when(ssoBusClient.getLoginUrls()).thenReturn(loginUrls);
        // The answer is computed per call from the request's token.
        when(ssoBusClient.verify(any())).thenAnswer(invocation -> verifyRes(invocation.getArgument(0)));

        CheckedUrl checkedUrl = new CheckedUrl();
        // Only POST /demo/orders needs a captcha; a PUT to the same URL does not.
        checkedUrl.setMethod("POST");
        checkedUrl.setUrl("/demo/orders");
        when(serverCheckCodeClient.checkedUrls()).thenReturn(Collections.singletonList(checkedUrl));
        when(serverCheckCodeClient.checkCode(any())).thenAnswer(invocation -> {
            CheckCodeReq req = invocation.getArgument(0);
            // Only uuid "u1" with code "1234" passes.
            return "u1".equals(req.getUuid()) && "1234".equals(req.getCode());
        });

        GetCheckPermControlUrlsRes urls = new GetCheckPermControlUrlsRes();
        urls.setUrls(Collections.singletonMap("demo", Collections.singleton("/demo/public/**")));
        when(securityBusClient.getCheckPermControlUrls()).thenReturn(urls);
        when(securityBusClient.checkPermission(any())).thenAnswer(invocation -> checkPermission(invocation.getArgument(0)));

        // demo is routed by service id to demo-service. web is routed by URL to the echo server's
        // /site, so /web/hello arrives as /site/hello.
        when(applicationClient.queryAllAppList()).thenReturn(Arrays.asList(
                app("demo", "/demo/**", 0, "demo-service"),
                app("web", "/web/**", 1, "http://localhost:" + ECHO_PORT + "/site")));
        ApiFlowLimitInfo rule = new ApiFlowLimitInfo();
        rule.setHttpMethod("GET");
        rule.setApiPattern("/demo/limited/**");
        when(applicationClient.getAllApiFlowLimitInfoMap()).thenReturn(
                Collections.singletonMap("demo", Collections.singletonList(rule)));
        // Level 2 goes to the vip-service service id, and level 3 to the channel server's /host
        // URL. Level 1 has no channel and stays on demo-service.
        Map<String, SpecialApplicationInfo> channels = new HashMap<>();
        channels.put("2", channel(0, "vip-service"));
        channels.put("3", channel(1, "http://localhost:" + CHANNEL_PORT + "/host"));
        GetAllSpecialAppInfoRes special = new GetAllSpecialAppInfoRes();
        special.setAppInfo(Collections.singletonMap("demo", channels));
        when(applicationClient.getAllSpecialAppInfo()).thenReturn(special);

        // The mocks were reset after the last test, so every cache and then the routes are
        // reloaded from the fresh stubs. This undoes a test's changes, such as a failing captcha
        // list or a route added by message.
        context.getBean(SsoCacheFlushLogic.class).flush(cache("login-url-cache"));
        context.getBean(CaptchaCacheFlushLogic.class).flush(cache("check-captcha-url"));
        context.getBean(SecurityCacheFlushLogic.class).flush(cache("no-perm-control-url"));
        context.getBean(ApiFlowLimitCacheFlushLogic.class)._flush(cache("app-api-flow-limit"));
        context.getBean(SpecialApplicationCacheFlushLogic.class).flush(cache("special-application-info"));
        context.getBean(ApplicationRoutesFlushLogic.class)._flush();
        // The reload may hand work to the executor, so the test waits again before any request is
        // sent.
        awaitFlushes();
    }

    // Headers come as name and value pairs; an odd count throws ArrayIndexOutOfBoundsException at
    // headers[i + 1].
    private ResponseEntity<String> call(HttpMethod method, String path, String... headers) {
        HttpHeaders httpHeaders = new HttpHeaders();
        for (int i = 0; i < headers.length; i += 2) {
            httpHeaders.add(headers[i], headers[i + 1]);
        }
        // TestRestTemplate does not throw on 4xx or 5xx, so refusals come back as response
        // entities.
        return rest.exchange(path, method, new HttpEntity<>(httpHeaders), String.class);
    }

    private ResponseEntity<String> get(String path, String... headers) {
        return call(HttpMethod.GET, path, headers);
    }

    // Matches FilterUtils.fail's body, which puts code before message, such as
    // {"code":40100,"message":...}.
    private static void assertFailure(ResponseEntity<String> response, int status, int code) {
        assertThat(response.getStatusCodeValue()).isEqualTo(status);
        assertThat(response.getBody()).contains("\"code\":" + code);
    }

    @Test
    void startJoinsTheFourPartsAndLoadsTheRoutes() {
        // The fixed system routes are present together with the demo and web routes loaded from
        // queryAllAppList.
        List<String> routeIds = routeLocator.getRoutes().stream().map(Route::getId).collect(Collectors.toList());
        assertThat(routeIds).contains("sys.sso.login", "sys.sso.action.session.id", "sys.captcha.code",
                "sys.security.ui.components", "demo", "web");
    }

    @Test
    void ssoRoutesReachTheSsoBus() {
        // A login URL needs no token, and the SSO route forwards the path unchanged.
        assertThat(call(HttpMethod.POST, "/token/login").getBody()).startsWith("echo POST /token/login\n");
        for (String path : Arrays.asList("/token/logout", "/token/user-session", "/token/app/user-session",
                "/token/app/user-child-session", "/token/child-devices", "/token/types", "/token/action-session",
                "/token/action-adjuster", "/token/action-session-id")) {
            // Every other SSO path needs a valid token.
            assertThat(get(path, "Authorization", "1").getBody()).startsWith("echo GET " + path + "\n");
        }
    }

    @Test
    void tokenIsCheckedAndTheUserPassedOn() {
        // No token gives 401 with code 40100. A token the SSO bus refuses gives its own bizCode,
        // 40199, and its message.
        assertFailure(get("/demo/hello"), 401, 40100);
        ResponseEntity<String> refused = get("/demo/hello", "Authorization", "stolen");
        assertFailure(refused, 401, 40199);
        assertThat(refused.getBody()).contains("bad token");

        // The expected header is the Base64 encoding of the user's JSON, with fields in
        // declaration order, matching Jsons.toJsonBase64Code.
        String user = Base64.getEncoder().encodeToString("{\"userId\":\"u-1\",\"userLevel\":\"1\"}".getBytes());
        assertThat(get("/demo/hello", "Authorization", "1").getBody()).contains("x-sso-user-info: " + user);
        // The token is also accepted from the token query parameter.
        assertThat(get("/demo/hello?token=1").getStatusCodeValue()).isEqualTo(200);

        ResponseEntity<String> renewed = get("/demo/hello", "Authorization", "renew");
        // A renewed token goes back to the client as X-New-Token and is absent when verify returns
        // none.
        assertThat(renewed.getHeaders().getFirst("X-New-Token")).isEqualTo("new-token");
        assertThat(get("/demo/hello", "Authorization", "1").getHeaders().containsKey("X-New-Token")).isFalse();
    }

    @Test
    void captchaIsCheckedOnListedRequestsOnly() throws InterruptedException {
        // The captcha route forwards its path whole.
        assertThat(get("/validate/code/getCode", "Authorization", "1").getBody())
                .startsWith("echo GET /validate/code/getCode\n");
        // stopped by the captcha filter: the token filter does not run after it
        assertFailure(call(HttpMethod.POST, "/demo/orders"), 403, 50002);
        verify(ssoBusClient, never()).verify(argThat(req -> req.getUri().equals("/demo/orders")));

        // The captcha answer may come as plain JSON or as Base64-encoded JSON.
        String json = "{\"uuid\":\"u1\",\"code\":\"1234\"}";
        // A header that is neither JSON nor Base64 gets the same 403 50002 as a missing header.
        assertFailure(call(HttpMethod.POST, "/demo/orders", "Authorization", "1", "X-Validate-Info", "%%%"), 403, 50002);
        // A wrong code makes checkCode return false, which gives 500 with code 50001.
        assertFailure(call(HttpMethod.POST, "/demo/orders", "Authorization", "1",
                "X-Validate-Info", json.replace("1234", "9999")), 500, 50001);
        // The correct code passes, and the demo prefix is stripped on the way to demo-service.
        assertThat(call(HttpMethod.POST, "/demo/orders", "Authorization", "1", "X-Validate-Info", json).getBody())
                .startsWith("echo POST /orders\n");
        String base64 = Base64.getEncoder().encodeToString(json.getBytes());
        assertThat(call(HttpMethod.POST, "/demo/orders", "Authorization", "1", "X-Validate-Info", base64)
                .getStatusCodeValue()).isEqualTo(200);
        // PUT is not listed, so no captcha is asked for.
        assertThat(call(HttpMethod.PUT, "/demo/orders", "Authorization", "1").getStatusCodeValue()).isEqualTo(200);

        // a refresh while the captcha server is down keeps the listed requests checked
        when(serverCheckCodeClient.checkedUrls()).thenThrow(new IllegalStateException("down"));
        // With retry-times=0 there is one failed try, and the assertion shows the earlier list
        // stays in force.
        context.getBean(CaptchaCacheFlushLogic.class).flush(cache("check-captcha-url"));
        awaitFlushes();
        assertFailure(call(HttpMethod.POST, "/demo/orders", "Authorization", "1"), 403, 50002);
    }

    @Test
    void securityBusRouteReachesTheSecurityBus() {
        // The security bus route forwards the whole path.
        assertThat(get("/security/demo/user-ui-components", "Authorization", "1").getBody())
                .startsWith("echo GET /security/demo/user-ui-components\n");
    }

    @Test
    void applicationsAreRoutedByServiceIdOrUrl() {
        // The application header is plain JSON, unlike the Base64 user header.
        assertThat(get("/demo/hello", "Authorization", "1").getBody())
                .startsWith("echo GET /hello\n").contains("x-application-info: {\"appId\":\"demo\"}");
        assertThat(get("/web/hello", "Authorization", "1").getBody())
                .startsWith("echo GET /site/hello\n").contains("x-application-info: {\"appId\":\"web\"}");
        // A path that matches no route is answered 404.
        assertThat(get("/nothing", "Authorization", "1").getStatusCodeValue()).isEqualTo(404);
    }

    @Test
    void routeMessagesChangeTheLiveRoutes() {
        // The receiver bean "add-application-route" reads ApplicationProperties JSON.
        HttpHeaders json = new HttpHeaders();
        json.setContentType(MediaType.APPLICATION_JSON);
        String shop = Jsons.toJsonString(app("shop", "/shop/**", 1, "http://localhost:" + ECHO_PORT + "/store"));
        assertThat(rest.postForObject("/message-bus/add-application-route", new HttpEntity<>(shop, json), String.class))
                .contains("\"success\":true");
        // The new route works at once, with its URL target adding /store.
        assertThat(get("/shop/items", "Authorization", "1").getBody()).startsWith("echo GET /store/items\n");

        HttpHeaders text = new HttpHeaders();
        text.setContentType(MediaType.TEXT_PLAIN);
        // Deleting takes the bare app id as text. The route is then gone, giving 404 with code
        // 40400.
        rest.postForObject("/message-bus/delete-application-route", new HttpEntity<>("shop", text), String.class);
        assertFailure(get("/shop/items", "Authorization", "1"), 404, 40400);

        // An unknown type gets success false from MessageBusController.
        assertThat(rest.postForObject("/message-bus/no-such-type", new HttpEntity<>("x", text), String.class))
                .contains("\"success\":false");
    }

    @Test
    void flowLimitRefusesWhatTheApplicationCenterRefuses() {
        // The first check passes and the second throws, as the application center does over its
        // limit.
        doNothing().doThrow(new IllegalStateException("over the limit"))
                .when(applicationClient).verifyApiFlowLimit(any());
        assertThat(get("/demo/limited/a", "Authorization", "1").getStatusCodeValue()).isEqualTo(200);
        ResponseEntity<String> refused = get("/demo/limited/a", "Authorization", "1");
        // The refusal is 403 with code 50020 and carries the exception's message.
        assertFailure(refused, 403, 50020);
        assertThat(refused.getBody()).contains("over the limit");
        // the rule is for GET: a POST is not counted
        assertThat(call(HttpMethod.POST, "/demo/limited/a", "Authorization", "1").getStatusCodeValue()).isEqualTo(200);
        // Exactly two counts were made: the two GETs.
        verify(applicationClient, times(2)).verifyApiFlowLimit(any());
    }

    @Test
    void permissionIsDecidedByTheSecurityBus() throws Exception {
        // A public path carries no X-Security-Info, and the security bus is never asked about it.
        assertThat(get("/demo/public/info", "Authorization", "1").getBody()).doesNotContain("x-security-info");
        verify(securityBusClient, never()).checkPermission(argThat(req -> req.getUrl().startsWith("/demo/public")));

        // DELETE is refused with 403 40300 and the bus's message.
        ResponseEntity<String> refused = call(HttpMethod.DELETE, "/demo/things/1", "Authorization", "1");
        assertFailure(refused, 403, 40300);
        assertThat(refused.getBody()).contains("denied /demo/things/1");

        String body = get("/demo/things/1", "Authorization", "1").getBody();
        // Takes the header value after "x-security-info: " (17 characters) up to the end of the
        // line. It is URL-encoded JSON, so it is decoded before comparing.
        String header = body.substring(body.indexOf("x-security-info: ") + 17).split("\n")[0];
        assertThat(URLDecoder.decode(header, "UTF-8")).isEqualTo(
                "{\"expression\":\"hasRole('reader')\",\"securityResource\":\"GET /demo/**\",\"roles\":[\"reader\"]}");
    }

    @Test
    void specialChannelTakesTheUsersOfItsLevel() {
        // Level 2 goes by service id to the channel server as /hello. Level 3 goes by URL with
        // /host prepended. Level 1 has no channel and reaches the echo server.
        assertThat(get("/demo/hello", "Authorization", "2").getBody()).startsWith("channel GET /hello\n");
        assertThat(get("/demo/hello", "Authorization", "3").getBody()).startsWith("channel GET /host/hello\n");
        assertThat(get("/demo/hello", "Authorization", "1").getBody()).startsWith("echo GET /hello\n");
    }

    @Test
    void managerUrlsAreListedInOrder() {
        // Each URL comes from LoadBalancerClient.choose on the echo server's port. The whole
        // string is compared, so the order application, sso, security, captcha that order() sets
        // is checked too.
        String admin = "\"http://localhost:" + ECHO_PORT + "/admin/index.html\"";
        assertThat(rest.getForObject("/manager-urls", String.class)).isEqualTo("{\"manager.application\":" + admin
                + ",\"manager.sso\":" + admin + ",\"manager.security\":" + admin + ",\"manager.captcha\":" + admin + "}");
    }
}
