// Stand-in for the administered server's preference interface: the HTTPS transport.
package com.ixretia.wasp.mgmt.preferences.transport;

public interface TransportHttps {
    int getPort();
    void setPort(int port);
}
