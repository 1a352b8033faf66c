// Stand-in for the administered server's management API: the admin service marker.
package org.ixretia.wasp.mgmt;

public interface AdminService {
}
