// Stand-in for the maker's web framework: a button. Pressing it sends the form to
// ?action=<action name>&<its parameters>[&task=<target task>&depth=<target depth>].
package com.ixretia.web.webbean;

import com.ixretia.web.Context;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class Control extends WebBeanImpl {
    private String label;
    private String actionName;
    private final Map parameters = new LinkedHashMap();
    private boolean disabled;
    private String targetTaskId;
    private int targetDepth;

    public Control(Context context) {
        super(context);
    }

    public void setLabel(String label) { this.label = label; }
    public void setActionName(String actionName) { this.actionName = actionName; }
    public void addParameter(String name, String value) { parameters.put(name, value); }
    public void setDisabled(boolean disabled) { this.disabled = disabled; }
    public String getTargetTaskId() { return targetTaskId; }
    public void setTargetTaskId(String targetTaskId) { this.targetTaskId = targetTaskId; }
    public void setTargetDepth(int targetDepth) { this.targetDepth = targetDepth; }

    /** The query that pressing the control sends. */
    public String getUrl() {
        StringBuilder url = new StringBuilder("?");
        append(url, "action", actionName);
        for (Iterator it = parameters.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            append(url, (String) e.getKey(), (String) e.getValue());
        }
        if (targetTaskId != null) {
            append(url, "task", targetTaskId);
            append(url, "depth", String.valueOf(targetDepth));
        }
        return url.toString();
    }

    private static void append(StringBuilder url, String name, String value) {
        if (value == null) return;
        if (url.length() > 1) url.append('&');
        url.append(URLEncoder.encode(name, StandardCharsets.UTF_8)).append('=').append(URLEncoder.encode(value, StandardCharsets.UTF_8));
    }

    public void render(StringBuilder out) {
        out.append("<button type=\"submit\" formaction=\"").append(escape(getUrl())).append("\"")
           .append(disabled ? " disabled" : "").append(">").append(escape(label)).append("</button>\n");
    }
}
