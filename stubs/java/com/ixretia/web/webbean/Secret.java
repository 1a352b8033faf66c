// Stand-in for the maker's web framework: a password field; its value is never written into the page.
package com.ixretia.web.webbean;

import com.ixretia.web.Context;

public class Secret extends WebBeanValue {

    public Secret(Context context) {
        super(context);
        setParseAble(true);
    }

    public void render(StringBuilder out) {
        renderField(out, "<input type=\"password\" name=\"" + escape(getName()) + "\">");
    }
}
