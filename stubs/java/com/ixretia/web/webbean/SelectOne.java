// Stand-in for the maker's web framework: a choice among its values, plus an empty choice.
package com.ixretia.web.webbean;

import com.ixretia.web.Context;

public class SelectOne extends WebBeanValue {
    private String[] values = {};
    private String[] labels;

    public SelectOne(Context context) {
        super(context);
        setParseAble(true);
    }

    public void setValues(String[] values) { this.values = values; }
    public void setLabels(String[] labels) { this.labels = labels; }

    public void render(StringBuilder out) {
        StringBuilder select = new StringBuilder("<select name=\"").append(escape(getName())).append("\"")
                .append(checkersAttribute()).append("><option value=\"\"></option>");
        for (int i = 0; i < values.length; i++) {
            select.append("<option value=\"").append(escape(values[i])).append("\"")
                  .append(values[i].equals(getValue()) ? " selected" : "").append(">")
                  .append(escape(labels == null ? values[i] : labels[i])).append("</option>");
        }
        renderField(out, select.append("</select>").toString());
    }
}
