// Stand-in for the administered server's preference interface: the keystore.
package com.ixretia.wasp.mgmt.preferences.security;

public interface SecurityKeystore {
    String getLocation();
    void setLocation(String location);
    String getPassword();
    void setPassword(String password);
}
