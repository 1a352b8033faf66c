// Stand-in for the administered server's management API: per-endpoint preferences.
package org.ixretia.wasp.mgmt;

import org.ixretia.wasp.admin.AdminServiceException;
import org.ixretia.wasp.admin.ServiceEndpoint;
import org.ixretia.wasp.mgmt.preferences.PrefsMetadata;
import org.w3c.dom.Element;

public interface ServiceSecurity {
    Element getEndpointPreferences(PrefsMetadata pm, ServiceEndpoint ep) throws AdminServiceException;

    void setEndpointPreferences(PrefsMetadata pm, ServiceEndpoint ep, Element prefs) throws AdminServiceException;
}
