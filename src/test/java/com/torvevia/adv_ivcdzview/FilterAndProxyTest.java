/*
 * Checks the filter in front of the application and the external-extension proxy. A loopback
 * HttpServer acts as an extension's server and echoes what it receives, so each test sees the
 * method, path, query, body and Host header after the proxy has forwarded them. registered signs
 * on and posts a proxy configuration mapping acme/charts to that server. After that, requests
 * under /externalextension/acme/charts/ reach /extension/acme/charts/ on the server.
 */
package com.torvevia.adv_ivcdzview;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.net.CookieManager;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class FilterAndProxyTest {
    private static HttpServer target;

    /** An extension's server on loopback: answers its method, path and body (bytes as they came) and the Host it was sent; PUT gives 201, /moved redirects into the extension path. */
    @BeforeAll
    static void startTarget() throws Exception {
        // Port 0 lets the system pick a free port; url reads it back, so url works only after this
        // has run.
        target = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        target.createContext("/", x -> {
            // ISO-8859-1 maps each byte to one char and back, so the echoed body keeps the
            // received bytes exactly.
            byte[] out = (x.getRequestMethod() + " " + x.getRequestURI() + " " + new String(x.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1);
            x.getResponseHeaders().add("X-Host", x.getRequestHeaders().getFirst("Host"));
            boolean moved = x.getRequestURI().getPath().endsWith("/moved");
            x.getResponseHeaders().add(moved ? "Location" : "X-Target", moved ? url("/extension/acme/charts/next") : "yes");
            // The status is 302 for a path ending in /moved, 201 for PUT and 200 otherwise; the
            // length is known because the body is built before the headers.
            x.sendResponseHeaders(moved ? 302 : x.getRequestMethod().equals("PUT") ? 201 : 200, out.length);
            x.getResponseBody().write(out);
            x.close();
        });
        target.start();
    }

    @AfterAll
    static void stopTarget() { target.stop(0); }

    private static String url(String path) { return "http://127.0.0.1:" + target.getAddress().getPort() + path; }

    private static WebApp registered() throws Exception {
        WebApp app = new WebApp().signOn("Administrator", "Admin123");
        // The params value is a semicolon-separated record whose first field is the extension path
        // and whose second is the target URL; the other fields stay empty.
        assertEquals(200, app.post("/externalextension/updateproxyconfig", "params", "acme/charts;" + url("/extension/acme/charts") + ";;;;;").statusCode());
        return app;
    }

    @Test
    void whiteListPassesWithoutSessionAndOtherPathsGoToLogon() throws Exception {
        WebApp anonymous = new WebApp();
        // /customelement paths pass without a session, while /extension paths redirect to the
        // absolute logon URL.
        assertEquals(200, anonymous.get("/customelement/sample/sample.css").statusCode());
        HttpResponse<String> r = anonymous.get("/extension/sample/sample.css");
        assertEquals(302, r.statusCode());
        assertEquals(WebApp.base + "/logon", r.headers().firstValue("Location").get());
    }

    @Test
    void signedOnPathsPassThroughTheTrustCheckOrStraightOn() throws Exception {
        WebApp app = new WebApp().signOn("Viewer", "Viewer123");
        // Once signed on, the api page under /extension answers a POST with a form body, here with
        // no category.
        assertEquals("sample extension, category null", app.post("/extension/sample/api/index.jsp", "a", "1").body().trim());
        assertEquals("body { color: #333; }\n", app.get("/extension/sample/sample.css").body());
    }

    @Test
    void registeredExtensionIsReachedWithEachMethod() throws Exception {
        WebApp app = registered();
        HttpResponse<String> r = app.get("/externalextension/acme/charts/items?a=1");
        assertEquals("GET /extension/acme/charts/items?a=1 ", r.body());
        assertEquals("yes", r.headers().firstValue("X-Target").get());
        // The target must receive its own host and port as Host, not those of the web application.
        assertEquals(url("").substring("http://".length()), r.headers().firstValue("X-Host").get());
        // The query string is forwarded whole and the body reaches the target unchanged.
        assertEquals("POST /extension/acme/charts/items?a=1&b=2 hello", app.send("POST", "/externalextension/acme/charts/items?a=1&b=2", "hello").body());
        r = app.send("PUT", "/externalextension/acme/charts/items/7", "put");
        assertEquals(201, r.statusCode());
        assertEquals("PUT /extension/acme/charts/items/7 put", r.body());
        assertEquals("DELETE /extension/acme/charts/items/7 ", app.send("DELETE", "/externalextension/acme/charts/items/7", null).body());
    }

    @Test
    void formAndTextBodiesReachTheTargetWithTheirCharacters() throws Exception {
        // The form body arrives percent-encoded as UTF-8: ë becomes %C3%AB, € becomes %E2%82%AC
        // and the space becomes +.
        assertEquals("POST /extension/acme/charts/items name=Zo%C3%AB+%E2%82%AC", registered().post("/externalextension/acme/charts/items", "name", "Zoë €").body());
        // A raw client signs on by hand so that it can send a text/plain PUT of its own.
        HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
        http.send(HttpRequest.newBuilder(URI.create(WebApp.base + "/logon")).header("Content-Type", "application/x-www-form-urlencoded")
                .POST(BodyPublishers.ofString("user=Administrator&password=Admin123")).build(), BodyHandlers.ofString());
        // The UTF-8 bytes must reach the target unchanged; the byte-for-byte echo read back as
        // UTF-8 gives the same text.
        assertEquals("PUT /extension/acme/charts/items/7 Zoë €", http.send(HttpRequest.newBuilder(URI.create(WebApp.base + "/externalextension/acme/charts/items/7"))
                .header("Content-Type", "text/plain; charset=UTF-8").PUT(BodyPublishers.ofString("Zoë €")).build(), BodyHandlers.ofString()).body());
    }

    @Test
    void unreachableTargetAnswersBadGateway() throws Exception {
        WebApp app = registered();
        // Nothing answers on port 1 of loopback, so the forwarded call fails and the proxy answers
        // 502.
        assertEquals(200, app.post("/externalextension/updateproxyconfig", "params", "gone/x;http://127.0.0.1:1/x;;;;;").statusCode());
        assertEquals(502, app.get("/externalextension/gone/x/items").statusCode());
    }

    @Test
    void redirectOfTheTargetComesBackOntoTheProxy() throws Exception {
        HttpResponse<String> r = registered().get("/externalextension/acme/charts/moved");
        assertEquals(302, r.statusCode());
        // A Location pointing into the target's extension path is rewritten onto the application's
        // base and the /externalextension prefix.
        assertEquals(WebApp.base + "/externalextension/acme/charts/next", r.headers().firstValue("Location").get());
    }

    @Test
    void pathOfNoExtensionAnswers404() throws Exception {
        // A path matching no registered extension answers 404 and is not forwarded.
        assertEquals(404, new WebApp().signOn("Administrator", "Admin123").get("/externalextension/nobody/x").statusCode());
    }
}
