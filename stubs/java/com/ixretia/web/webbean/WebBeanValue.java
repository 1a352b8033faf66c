// Stand-in for the maker's web framework: a value; shown read-only, as text with its markup kept.
package com.ixretia.web.webbean;

import com.ixretia.web.Context;
import com.ixretia.web.webbean.datatype.DataType;

public class WebBeanValue extends WebBeanImpl {
    private String value;
    private boolean changed;
    private DataType dataType;

    public WebBeanValue(Context context) {
        super(context);
        setParseAble(false);
    }

    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
    public DataType getDataType() { return dataType; }
    public void setDataType(DataType dataType) { this.dataType = dataType; }
    public boolean isChanged() { return changed; }

    /** A parameter absent from the request leaves the value; another value marks it changed. */
    public void parseValue(String parameter) {
        if (parameter == null || parameter.equals(value)) return;
        value = parameter;
        changed = true;
    }

    public void render(StringBuilder out) {
        out.append("<div>");
        if (getCaption() != null) out.append(escape(getCaption())).append(": ");
        out.append(value == null ? "" : value).append("</div>\n");
    }

    protected void renderField(StringBuilder out, String field) {
        out.append("<div><label>").append(escape(getCaption())).append(" ").append(field).append("</label></div>\n");
    }
}
