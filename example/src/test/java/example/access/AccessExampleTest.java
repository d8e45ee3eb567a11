/*
 * Drives the example app's login, logout and access rules over real HTTP against one server
 * started for the whole class. The app knows a single user, "ann" with password "pw". Each test
 * gets a fresh HttpClient with its own cookie store, so a session lives only within one test.
 * Requests go through send, which posts when given a body and otherwise issues a GET. sessionData
 * decodes the Play session cookie so the tests can check its keys.
 */
package example.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import play.server.Server;

/**
 * The access jobs through the example app: Play composes the library's actions (the session ones
 * from the Dagger component) around AccessController, users come from the database.
 */
public class AccessExampleTest {
    private static Server server;
    private HttpClient http;

    @BeforeClass
    public static void start() {
        // Asks for port 0; every URL then takes the real port from server.httpPort().
        server = AccessExample.start(0, "ann", "pw");
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Before
    public void newBrowser() {
        // Cookies persist across calls within one test but not between tests. The client does not
        // follow redirects by default, which is why tests can see 303 codes and Location headers.
        http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
    }

    /**
     * Headers are passed as name/value pairs, as in ("Content-Type", "application/json").
     */
    private HttpResponse<String> send(String path, String body, String... headers) throws Exception {
        HttpRequest.Builder req = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + server.httpPort() + path));
        if (headers.length > 0) {
            req.headers(headers);
        }
        if (body != null) {
            req.POST(HttpRequest.BodyPublishers.ofString(body));
        }
        return http.send(req.build(), HttpResponse.BodyHandlers.ofString());
    }

    private HttpResponse<String> form(String path, String body) throws Exception {
        return send(path, body, "Content-Type", "application/x-www-form-urlencoded");
    }

    private static String location(HttpResponse<String> res) {
        return res.headers().firstValue("Location").orElse(null);
    }

    /** The data of the Play session cookie (a JWT) of a response. */
    private static String sessionData(HttpResponse<String> res) {
        // Decodes the JWT payload from the cookie value between '=' and the first ';'. For
        // "PLAY_SESSION=h.p.s; Path=/" it base64url-decodes "p"; with fewer than two dot-separated
        // parts it returns "".
        String cookie = res.headers().allValues("Set-Cookie").stream().filter(c -> c.startsWith("PLAY_SESSION=")).findFirst().orElse("");
        String[] jwt = cookie.substring(cookie.indexOf('=') + 1, cookie.indexOf(';')).split("\\.");
        return jwt.length < 2 ? "" : new String(Base64.getUrlDecoder().decode(jwt[1]), StandardCharsets.UTF_8);
    }

    private static String base64(String s) {
        // Uses the standard alphabet, not the URL-safe one, so the result can contain '+', '/' and
        // '='.
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void formLoginWritesTheSessionAndOpensRequireLogin() throws Exception {
        HttpResponse<String> res = form("/login", "username=ann&accessToken=pw");
        assertTrue(res.body(), res.body().contains("\"successful\":true"));
        String session = sessionData(res);
        // These are substrings of the session JSON: the user name "ann", the keys _at and _sid,
        // and a timeout of 1800 seconds (30 minutes).
        for (String key : new String[] {"_u\":\"ann", "_at", "_to\":\"1800", "_sid"}) {
            assertTrue(session, session.contains(key));
        }
        assertEquals("Welcome ann", send("/secret", null).body());
        assertEquals("Hello ann", send("/open", null).body());
    }

    @Test
    public void wrongPasswordUnknownUserAndNoCredentialsFail() throws Exception {
        // A wrong password and an unknown user get the same message. A form body sent to
        // /login/json fails, and no failure leaves a session, so /secret still redirects.
        assertTrue(form("/login", "username=ann&accessToken=bad").body().contains("wrong username or password"));
        assertTrue(form("/login", "username=bob&accessToken=pw").body().contains("wrong username or password"));
        HttpResponse<String> none = form("/login", "");
        assertTrue(none.body().contains("\"successful\":false"));
        assertTrue(form("/login/json", "username=ann&password=pw").body().contains("\"successful\":false"));
        assertEquals(303, send("/secret", null).statusCode());
    }

    @Test
    public void queryStringLoginWithRememberMeGetsItsDuration() throws Exception {
        HttpResponse<String> res = send("/login?username=ann&accessToken=pw&rememberMe=true", null);
        // Remember-me raises the timeout to 1209600 seconds, that is 14 × 24 × 3600, or two weeks.
        assertTrue(sessionData(res).contains("\"_to\":\"1209600\""));
    }

    @Test
    public void formReturnUrlRedirectsOnlyToThisApplication() throws Exception {
        HttpResponse<String> login = send("/secret", null);
        // The return URL is base64 and then URL-encoded: "/secret" becomes "L3NlY3JldA==", which
        // is sent as "L3NlY3JldA%3D%3D".
        assertEquals("/loginPage?_rURL=" + URLEncoder.encode(base64("/secret"), StandardCharsets.UTF_8), location(login));
        String page = send(location(send("/secret?q=~~~", null)), null).body();
        // Reads the hidden returnUrl field from the login page and posts it back unchanged,
        // expecting the original path and query.
        String returnUrl = page.replaceAll("(?s).*name=\"returnUrl\" type=\"hidden\" value=\"([^\"]*)\".*", "$1");
        assertEquals("/secret?q=~~~", location(form("/login", "username=ann&accessToken=pw&returnUrl=" + URLEncoder.encode(returnUrl, StandardCharsets.UTF_8))));
        assertEquals("/secret", location(form("/login", "username=ann&accessToken=pw&returnUrl=" + base64("/secret"))));
        // Both an absolute URL to another host and a protocol-relative URL are refused. The login
        // then answers 200 with "returnUrl":null instead of redirecting.
        for (String url : new String[] {"http://elsewhere.example/x", "//elsewhere.example/x"}) {
            HttpResponse<String> res = form("/login", "username=ann&accessToken=pw&returnUrl=" + base64(url));
            assertEquals(200, res.statusCode());
            assertTrue(res.body().contains("\"returnUrl\":null"));
        }
        String local = "http://127.0.0.1:" + server.httpPort() + "/open";
        // An absolute URL naming this server's own host and port is still accepted.
        assertEquals(local, location(form("/login", "username=ann&accessToken=pw&returnUrl=" + base64(local))));
    }

    @Test
    public void cookieRememberedUrlIsUsedOnceByAJsonLogin() throws Exception {
        // This route redirects to /loginPage without a query string, yet the JSON login below
        // still returns to /secret/cookie.
        assertEquals("/loginPage", location(send("/secret/cookie", null)));
        String json = "{\"username\":\"ann\",\"password\":\"pw\"}";
        HttpResponse<String> res = send("/login/json", json, "Content-Type", "application/json");
        assertEquals("/secret/cookie", location(res));
        // The remembered URL is removed from the session once used, so the second JSON login
        // answers 200 without a redirect.
        assertFalse(sessionData(res).contains("_rURL"));
        assertEquals(200, send("/login/json", json, "Content-Type", "application/json").statusCode());
    }

    @Test
    public void headerLoginAndMissingHeader() throws Exception {
        assertTrue(send("/login/header", null, "X-Username", "ann", "X-AccessToken", "pw").body().contains("\"successful\":true"));
        // A login without the X-AccessToken header fails.
        assertTrue(send("/login/header", null, "X-Username", "ann").body().contains("\"successful\":false"));
    }

    @Test
    public void unauthorizedAccessHandlers() throws Exception {
        // /api answers 401 with its own body and /custom answers 403, while /open serves visitors
        // without a login as "guest".
        HttpResponse<String> api = send("/api", null);
        assertEquals(401, api.statusCode());
        assertEquals("Access denied!!!", api.body());
        assertEquals(403, send("/custom", null).statusCode());
        assertEquals("Hello guest", send("/open", null).body());
    }

    @Test
    public void logoutRemovesTheSessionAndFailsWithoutOne() throws Exception {
        form("/login", "username=ann&accessToken=pw");
        HttpResponse<String> out = send("/logout", null);
        assertEquals("/", location(out));
        assertEquals(303, send("/secret", null).statusCode());
        // Without a session, /logout/message reports failure; after logging in again it succeeds.
        assertEquals("Logout failed!", send("/logout/message", null).body());
        form("/login", "username=ann&accessToken=pw");
        assertEquals("Logout successfully!", send("/logout/message", null).body());
    }

    @Test
    public void statelessLoginWritesNoSession() throws Exception {
        HttpResponse<String> ok = form("/stateless", "username=ann&accessToken=pw");
        assertTrue(ok.body().contains("\"successful\":true"));
        // A successful stateless login sends no Set-Cookie header at all.
        assertNull(ok.headers().firstValue("Set-Cookie").orElse(null));
        assertEquals("{\"message\" : \"Login failed\"}", form("/stateless", "username=ann&accessToken=no").body());
        assertEquals("{\"message\" : \"Login failed\"}", form("/stateless", "").body());
    }
}
