/*
 * Defines a Parser whose parse step only hands the bean and context to DefaultParser, so beans are
 * parsed exactly as the default parser would.
 */
package com.ixretia.wasp.management.console.web.task.serverpreferences;

import com.ixretia.web.Context;
import com.ixretia.web.parser.DefaultParser;
import com.ixretia.web.parser.ParseException;
import com.ixretia.web.parser.Parser;
import com.ixretia.web.webbean.WebBean;

public class SPTabbedBoxParser extends DefaultParser  implements Parser {

    public void parse (WebBean beanToParse, Context context) throws ParseException {
        // Any ParseException from the default parse reaches the caller unchanged, since nothing
        // here catches it.
        super.parse(beanToParse, context);

    }

}
