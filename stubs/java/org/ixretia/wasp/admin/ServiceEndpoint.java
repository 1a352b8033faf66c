// Stand-in for the administered server's management API: names a deployed service endpoint by its path.
package org.ixretia.wasp.admin;

public class ServiceEndpoint {
    private String path;

    public ServiceEndpoint(String path) { this.path = path; }

    public String getPath() { return path; }
}
