/*
 * Builds one editing bean for the TransportHttp preference of endpoint /svc and drives it through
 * a whole request. The metadata is found by name, and the bean is added to the page's main group
 * and initialized before the request is parsed into the container. The bean is then synced, given
 * the action parameter, and initialized again.
 */
package com.ixretia.wasp.management.console.web.task.serverpreferences;

import com.ixretia.wasp.management.console.web.task.SecureDomainConsoleTask;
import com.ixretia.web.WebException;

import org.ixretia.wasp.admin.ServiceEndpoint;
import org.ixretia.wasp.mgmt.AdminService;
import org.ixretia.wasp.mgmt.ServerPreferences;
import org.ixretia.wasp.mgmt.preferences.PrefsMetadata;

/** A task of the tests' own: TransportHttp of endpoint /svc, edited and applied in one request. */
public class EndpointTask extends SecureDomainConsoleTask {

    public void processPage() throws WebException {
        try {
            AdminService adminService = ServerPreferencesMainTask.getAdminService(context);
            PrefsMetadata[] all = ((ServerPreferences) adminService).getPrefsMetadata();
            PrefsMetadata http = null;
            // There is no break, so the last TransportHttp entry wins; if there is none, http
            // stays null.
            for (int i = 0; i < all.length; i++)
                if (all[i].name.equals("TransportHttp")) http = all[i];
            SPReflectionWebBean bean = new SPReflectionWebBean(context, http, "true".equals(request.getParameter("rw")),
                    new ServiceEndpoint("/svc"), adminService);
            container.getMainGroup().addWebBean(bean);
            bean.preInitialize();
            container.parse(context);
            bean.doSync();
            bean.processAction(request.getParameter("action"), null);
            bean.preInitialize();
        } catch (Exception e) {
            // Any failure, including a ClassCastException from the ServerPreferences cast, reaches
            // the caller as a WebException.
            throw new WebException(e.toString(), e);
        }
    }
}
