/*
 * Keeps one instance per HTTP session, stored under the class name. It holds the administered
 * server built from the keys server.name, server.location and server.secure, and a domain whose
 * login state the tasks check. The instance is made on a session's first request and reused
 * afterwards, so setting changes reach only new sessions.
 */
package com.ixretia.wasp.management.console.web.util;

import com.ixretia.web.Context;

import java.util.Properties;

import javax.servlet.http.HttpSession;

/**
 * The HTTP session's view of the administered server and its domain, made from the settings on
 * first use.
 */
public class DomainManager {
    static final String KEY = DomainManager.class.getName();

    private final Server currentServer;
    private final Domain currentDomain = new Domain();

    private DomainManager(Properties settings) {
        // parseBoolean gives false for a missing value or for anything other than "true" in any
        // letter case.
        currentServer = new Server(settings.getProperty("server.name"), settings.getProperty("server.location"),
                Boolean.parseBoolean(settings.getProperty("server.secure")));
    }

    public static DomainManager getInstance(Context context) {
        // getSession creates a session when the request has none, so there is always one to store
        // into.
        HttpSession session = context.getRequest().getSession();
        DomainManager manager = (DomainManager) session.getAttribute(KEY);
        if (manager == null) {
            manager = new DomainManager(context.getSettings());
            session.setAttribute(KEY, manager);
        }
        return manager;
    }

    public Server getCurrentServer() {
        return currentServer;
    }

    public Domain getCurrentDomain() {
        return currentDomain;
    }

    /** Nothing in this console signs in, so the domain is not logged in. */
    public static class Domain {
        public boolean isLogged() {
            return false;
        }
    }
}
