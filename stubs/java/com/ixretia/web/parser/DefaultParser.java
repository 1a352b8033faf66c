// Stand-in for the maker's web framework: gives value fields their request parameter and
// visits the children of parseable beans, each with the parser of its own type.
package com.ixretia.web.parser;

import com.ixretia.web.Context;
import com.ixretia.web.webbean.WebBean;
import com.ixretia.web.webbean.WebBeanImpl;
import com.ixretia.web.webbean.WebBeanValue;

import java.util.Iterator;

public class DefaultParser implements Parser {

    public void parse(WebBean beanToParse, Context context) throws ParseException {
        WebBeanImpl bean = (WebBeanImpl) beanToParse;
        if (!bean.isParseAble()) return;
        if (bean instanceof WebBeanValue)
            ((WebBeanValue) bean).parseValue(context.getParams().getParameter(bean.getName()));
        for (Iterator it = bean.getWebBeans().iterator(); it.hasNext();)
            ((WebBeanImpl) it.next()).parse(context);
    }
}
