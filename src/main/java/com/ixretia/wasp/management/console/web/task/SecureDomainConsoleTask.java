/*
 * Gates every console page on the session's administered server: processPage runs for a non-secure
 * server, and otherwise an error bean is added to the main group in place of the page. The domain
 * object never reports a login, so a secure server always gets the error.
 */
package com.ixretia.wasp.management.console.web.task;

import com.ixretia.wasp.management.console.web.util.DomainManager;
import com.ixretia.wasp.management.console.web.util.Server;
import com.ixretia.web.Task;
import com.ixretia.web.WebException;
import com.ixretia.web.webbean.ErrorBean;

/**
 * Base of the console's tasks: the page is processed only when the current server is not secure
 * or its domain is logged in.
 */
public abstract class SecureDomainConsoleTask extends Task {

    public void execute() throws WebException {
        DomainManager manager = DomainManager.getInstance(context);
        Server server = manager.getCurrentServer();
        // The early return keeps the error bean from being added after a processed page.
        if (!server.isSecure() || manager.getCurrentDomain().isLogged()) {
            processPage();
            return;
        }
        ErrorBean error = new ErrorBean(context);
        error.setErrorMessage("Server " + server.getServerName() + " is secure: its domain is not logged in");
        container.getMainGroup().addWebBean(error);
    }
}
