// Stand-in for the maker's web framework: a captioned section.
package com.ixretia.web.webbean;

import com.ixretia.web.Context;

public class Group extends WebBeanImpl {

    public Group(Context context) {
        super(context);
    }

    public void render(StringBuilder out) {
        if (getCaption() != null) out.append("<fieldset><legend>").append(escape(getCaption())).append("</legend>\n");
        renderContent(out);
        if (getCaption() != null) out.append("</fieldset>\n");
    }

    protected void renderContent(StringBuilder out) {
        super.render(out);
    }
}
