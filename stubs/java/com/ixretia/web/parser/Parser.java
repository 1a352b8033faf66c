// Stand-in for the maker's web framework: takes a request's values into a bean tree.
package com.ixretia.web.parser;

import com.ixretia.web.Context;
import com.ixretia.web.webbean.WebBean;

public interface Parser {
    void parse(WebBean beanToParse, Context context) throws ParseException;
}
