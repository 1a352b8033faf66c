// Stand-in for the maker's web framework: a setting or an API that cannot be had.
package com.ixretia.web.config;

import com.ixretia.web.WebException;

public class ConfigurationException extends WebException {
    public ConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
