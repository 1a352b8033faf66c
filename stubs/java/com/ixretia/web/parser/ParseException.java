// Stand-in for the maker's web framework: a request that could not be parsed into beans.
package com.ixretia.web.parser;

import com.ixretia.web.WebException;

public class ParseException extends WebException {
    public ParseException(String message) {
        super(message);
    }
}
