// Stand-in for the maker's web framework: the checked error of a task or bean.
package com.ixretia.web;

public class WebException extends Exception {
    public WebException(String message) {
        super(message);
    }

    public WebException(String message, Throwable cause) {
        super(message, cause);
    }
}
