// Stand-in for the administered server's preference interface: the HTTP transport.
package com.ixretia.wasp.mgmt.preferences.transport;

public interface TransportHttp {
    int getPort();
    void setPort(int port);
    long getTimeout();
    void setTimeout(long timeout);
    boolean getKeepAlive();
    void setKeepAlive(boolean keepAlive);
    String getHost();
    void setHost(String host);
    String[] getAllowedHosts();
    void setAllowedHosts(String[] allowedHosts);
    Proxy getProxy();
    void setProxy(Proxy proxy);
    Proxy newProxy();

    interface Proxy {
        String getUrl();
        void setUrl(String url);
        String getUser();
        void setUser(String user);
    }
}
