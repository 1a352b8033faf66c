/*
 * Base class for tests that drive the real console over HTTP. Before each test it starts the
 * console on a free port, with server.location pointing at an entry named after the test class and
 * method, so each test has its own preference data. A cookie-keeping client holds one session
 * across requests. The server field looks up the same location directly, so tests can check what
 * was actually stored. A test-only endpoint task is registered under task.test.Endpoint.
 */
package com.ixretia.wasp.management.console.web.task.serverpreferences;

import static org.junit.Assert.assertEquals;

import com.ixretia.wasp.management.console.web.Console;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.ixretia.wasp.mgmt.PreferencesServer;
import org.ixretia.wasp.mgmt.preferences.PrefsMetadata;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TestName;

/** Starts the console as the README does, on a free port and a server of its own, and drives it as a browser. */
public abstract class ConsoleTest {
    @Rule public TestName test = new TestName();

    protected PreferencesServer server;
    private Server console;
    private HttpClient browser;
    private String base;

    @Before
    public void start() throws Exception {
        start("server.location", "server-preferences.xml#" + getClass().getSimpleName() + "." + test.getMethodName());
    }

    /** (Re)starts the console with one setting changed, and a new browser. */
    protected void start(String key, String value) throws Exception {
        // Stopping first lets a test restart with another setting. The new client has no cookies,
        // so the restarted console sees a new session and builds a new DomainManager.
        stop();
        Properties settings = Console.settings();
        settings.setProperty("console.port", "0");
        settings.setProperty("task.test.Endpoint", EndpointTask.class.getName());
        settings.setProperty(key, value);
        console = Console.start(settings);
        // Port 0 was requested, so the port actually bound is read back from the first connector.
        base = "http://127.0.0.1:" + ((ServerConnector) console.getConnectors()[0]).getLocalPort() + "/";
        browser = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
        // This lookup happens after the override, so a restart that changes server.location also
        // changes which server the test checks.
        server = PreferencesServer.lookup(settings.getProperty("server.location"));
    }

    @After
    public void stop() throws Exception {
        if (console != null) console.stop();
    }

    /** Posts the form fields ("name=value") to the query a button or link sends; returns the page. */
    protected String send(String query, String... fields) throws Exception {
        StringBuilder form = new StringBuilder();
        for (String field : fields) {
            // Each field is split at its first '=', so values may contain '=', but a field without
            // one fails.
            int eq = field.indexOf('=');
            form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(field.substring(0, eq), StandardCharsets.UTF_8))
                .append('=').append(URLEncoder.encode(field.substring(eq + 1), StandardCharsets.UTF_8));
        }
        // Brackets in paths such as allowedHosts[0] are percent-encoded because java.net.URI
        // rejects them in a query.
        HttpRequest request = HttpRequest.newBuilder(URI.create(base + "?" + query.replace("[", "%5B").replace("]", "%5D")))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form.toString())).build();
        HttpResponse<String> response = browser.send(request, HttpResponse.BodyHandlers.ofString());
        // The page body is the assertion message, so a failing status shows what the console
        // returned.
        assertEquals(response.body(), 200, response.statusCode());
        return response.body();
    }

    protected static String field(String name, String value) {
        // The value is matched exactly as written, so callers pass HTML-escaped text.
        return "name=\"" + name + "\" value=\"" + value + "\"";
    }

    protected PrefsMetadata metadata(String name) {
        PrefsMetadata[] all = server.getPrefsMetadata();
        for (int i = 0; i < all.length; i++)
            if (all[i].name.equals(name)) return all[i];
        throw new AssertionError("no preference " + name);
    }

    /** What the server holds now. */
    protected Object preference(String name) throws Exception {
        return ServerPreferencesMainTask.getPreference(server, metadata(name));
    }
}
