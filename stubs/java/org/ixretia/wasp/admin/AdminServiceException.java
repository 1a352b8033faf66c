// Stand-in for the administered server's management API: failure of an admin call.
package org.ixretia.wasp.admin;

public class AdminServiceException extends Exception {
    public AdminServiceException(String msg) { super(msg); }

    public AdminServiceException(String msg, Throwable cause) { super(msg, cause); }
}
