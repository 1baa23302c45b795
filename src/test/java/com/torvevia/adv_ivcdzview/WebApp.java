/*
 * Runs the webapp in an embedded Jetty on a free loopback port with JSP support, started by the
 * first constructor and reused by every later instance through static fields. Each instance sends
 * its requests relative to base and keeps its session cookie in its own cookie manager. signOn
 * posts credentials to /logon, and session() maps this client's JSESSIONID back to the server-side
 * HttpSession so a test can inspect it.
 */
package com.torvevia.adv_ivcdzview;

import java.net.CookieManager;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.List;
import javax.servlet.http.HttpSession;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;

/** The webapp of src/main/webapp in one Jetty for the whole suite, and a browser-like client with its own cookies. */
final class WebApp {
    private static Server server;
    private static WebAppContext context;
    /**
     * Null until the first start completes, so requests can only be built after construction.
     */
    static String base;

    /**
     * A separate cookie store per instance makes two WebApp objects act as two separate browsers
     * with separate sessions.
     */
    private final CookieManager cookies = new CookieManager();
    private final HttpClient http = HttpClient.newBuilder().cookieHandler(cookies).build();

    WebApp() throws Exception {
        start();
    }

    /**
     * The lock and the null check make concurrent constructors start the server only once; no stop
     * is called in this class.
     */
    private static synchronized void start() throws Exception {
        if (server != null) return;
        // Port 0 lets the OS pick a free port, which is read back after start to build base.
        server = new Server(new InetSocketAddress("127.0.0.1", 0));
        context = new WebAppContext("src/main/webapp", "/AnalyticalReporting");
        // Parent-first loading makes the webapp use the test classpath's classes, so tests and
        // webapp share the same classes and their static state.
        context.setParentLoaderPriority(true);
        context.setAttribute("org.eclipse.jetty.containerInitializers", List.of(new ContainerInitializer(new JettyJasperInitializer(), null)));
        context.addBean(new ServletContainerInitializersStarter(context), true);
        server.setHandler(context);
        server.start();
        base = "http://127.0.0.1:" + server.getURI().getPort() + "/AnalyticalReporting";
    }

    HttpResponse<String> get(String path) throws Exception {
        return http.send(HttpRequest.newBuilder(URI.create(base + path)).build(), HttpResponse.BodyHandlers.ofString());
    }

    HttpResponse<byte[]> getBytes(String path) throws Exception {
        return http.send(HttpRequest.newBuilder(URI.create(base + path)).build(), HttpResponse.BodyHandlers.ofByteArray());
    }

    /**
     * nameValues alternates names and values, so post("/logon", "user", "u", "password", "p a")
     * sends user=u&password=p+a. Only values are URL-encoded, and an odd count throws
     * ArrayIndexOutOfBoundsException.
     */
    HttpResponse<String> post(String path, String... nameValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < nameValues.length; i += 2)
            form.append(i > 0 ? "&" : "").append(nameValues[i]).append('=').append(URLEncoder.encode(nameValues[i + 1], StandardCharsets.UTF_8));
        return http.send(HttpRequest.newBuilder(URI.create(base + path)).header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form.toString())).build(), HttpResponse.BodyHandlers.ofString());
    }

    HttpResponse<String> send(String method, String path, String body) throws Exception {
        // A null body sends none, as for a DELETE.
        return http.send(HttpRequest.newBuilder(URI.create(base + path)).method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
    }

    WebApp signOn(String user, String password) throws Exception {
        // The response is discarded, so this returns even when the logon is refused.
        post("/logon", "user", user, "password", password);
        return this;
    }

    /** The server's side of this client's HTTP session, null when it has none. */
    HttpSession session() {
        // With no JSESSIONID cookie, the placeholder id "none" is looked up instead of passing
        // null.
        String id = cookies.getCookieStore().getCookies().stream().filter(c -> c.getName().equals("JSESSIONID")).map(c -> c.getValue()).findFirst().orElse("none");
        // getId turns the cookie value into the plain id by which the session handler keys its
        // sessions.
        return context.getSessionHandler().getSession(context.getSessionHandler().getSessionIdManager().getId(id));
    }
}
