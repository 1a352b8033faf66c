/*
 * Builds the console's settings from a classpath properties file, letting a system property
 * override each key, then runs an embedded Jetty server that sends every request path to the front
 * controller servlet, which gets the same settings. main chains settings() into start() and then
 * blocks. Tests call the two separately so they can change keys such as the port before starting.
 */
package com.ixretia.wasp.management.console.web;

import com.ixretia.web.FrontControllerServlet;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Properties;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * Starts the console: embedded Jetty with HTTP sessions and the web framework's front controller.
 */
public class Console {

    /** The settings of console.properties; a system property of the same name overrides a key. */
    public static Properties settings() throws IOException {
        Properties settings = new Properties();
        // The file is read from the classpath root, and the stream is closed once loading ends.
        try (InputStream in = Console.class.getResourceAsStream("/console.properties")) {
            settings.load(in);
        }
        // Only keys already in the file can be overridden. stringPropertyNames returns a set that
        // is detached from the Properties, so setting values while iterating it is allowed; for
        // example, -Dconsole.port=9000 replaces the file's console.port.
        for (Iterator it = settings.stringPropertyNames().iterator(); it.hasNext();) {
            String key = (String) it.next();
            settings.setProperty(key, System.getProperty(key, settings.getProperty(key)));
        }
        return settings;
    }

    public static Server start(Properties settings) throws Exception {
        Server server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost(settings.getProperty("console.host"));
        // A port of 0 lets the system pick a free port. A missing or non-numeric value makes
        // parseInt throw before anything is bound.
        connector.setPort(Integer.parseInt(settings.getProperty("console.port")));
        server.addConnector(connector);
        // SESSIONS gives requests an HTTP session, which DomainManager needs to keep per-browser
        // state.
        ServletContextHandler handler = new ServletContextHandler(ServletContextHandler.SESSIONS);
        handler.addServlet(new ServletHolder(new FrontControllerServlet(settings)), "/");
        server.setHandler(handler);
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        Server server = start(settings());
        System.out.println("Console at " + server.getURI());
        // join blocks main until the server stops.
        server.join();
    }
}
