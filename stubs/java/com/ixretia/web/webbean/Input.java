// Stand-in for the maker's web framework: a text field.
package com.ixretia.web.webbean;

import com.ixretia.web.Context;

public class Input extends WebBeanValue {

    public Input(Context context) {
        super(context);
        setParseAble(true);
    }

    public void render(StringBuilder out) {
        renderField(out, "<input name=\"" + escape(getName()) + "\" value=\"" + escape(getValue()) + "\"" + checkersAttribute() + ">");
    }
}
