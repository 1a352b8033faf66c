/*
 * Describes the administered server and reaches its API. Each getApi call looks the server up
 * again at its location, and returns the result only if it is an instance of the requested type. A
 * failed lookup or a type mismatch becomes a ConfigurationException naming the server.
 */
package com.ixretia.wasp.management.console.web.util;

import com.ixretia.web.config.ConfigurationException;

import org.ixretia.wasp.admin.AdminServiceException;
import org.ixretia.wasp.mgmt.PreferencesServer;

/**
 * The administered server: its name and the APIs it offers at its location.
 */
public class Server {
    private final String serverName;
    private final String location;
    private final boolean secure;

    /**
     * Package-private, so only code in this package, such as DomainManager, builds one.
     */
    Server(String serverName, String location, boolean secure) {
        this.serverName = serverName;
        this.location = location;
        this.secure = secure;
    }

    public String getServerName() {
        return serverName;
    }

    public boolean isSecure() {
        return secure;
    }

    public Object getApi(Class type) throws ConfigurationException {
        // Uses the server's own secure flag.
        return getApi(type, isSecure());
    }

    /** The server's API of that type; the server reached here has one connection for both. */
    public Object getApi(Class type, boolean secure) throws ConfigurationException {
        Object api;
        try {
            api = PreferencesServer.lookup(location);
        } catch (AdminServiceException e) {
            throw new ConfigurationException("server " + serverName + " cannot be reached at " + location, e);
        }
        if (!type.isInstance(api))
            throw new ConfigurationException("server " + serverName + " has no API " + type.getName(), null);
        return api;
    }
}
