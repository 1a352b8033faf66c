// Stand-in for the maker's web framework: a bean that could not be initialized.
package com.ixretia.web.webbean;

import com.ixretia.web.WebException;

public class InitializationException extends WebException {
    public InitializationException(String message, Throwable cause) {
        super(message, cause);
    }
}
