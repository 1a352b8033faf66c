// Stand-in for the administered server's management API: describes one preference.
package org.ixretia.wasp.mgmt.preferences;

public class PrefsMetadata {
    public String name;
    public String configurationIface;
    public String type;
    public String typeSpecific;

    public PrefsMetadata() {
    }
}
