// Stand-in for the administered server's management API: server-wide preferences.
package org.ixretia.wasp.mgmt;

import org.ixretia.wasp.admin.AdminServiceException;
import org.ixretia.wasp.mgmt.preferences.PrefsMetadata;
import org.w3c.dom.Element;

public interface ServerPreferences {
    PrefsMetadata[] getPrefsMetadata() throws AdminServiceException;

    Element getPreferences(PrefsMetadata pm) throws AdminServiceException;

    void setPreferences(PrefsMetadata pm, Element prefs) throws AdminServiceException;
}
