// Stand-in for the maker's web framework: an item of the navigation tree, shown as a link that
// its own control sends.
package com.ixretia.web.webbean;

import com.ixretia.web.Context;

public class TreeItem extends WebBeanImpl {
    private Control control;
    private TreeItem parent;

    public TreeItem(Context context, String name, String caption, String targetTaskId, Integer targetDepth) {
        super(context);
        setName(name);
        setCaption(caption);
        control = new Control(context);
        control.setTargetTaskId(targetTaskId);
        control.setTargetDepth(targetDepth.intValue());
    }

    public Control getControl() { return control; }
    public void setControl(Control control) { this.control = control; }
    public void setParent(TreeItem parent) { this.parent = parent; }

    public void addItem(TreeItem item) {
        addWebBean(item);
    }

    /** Fills the item from the configuration; the framework calls it before the tree is shown. */
    public void initWebBeanFromConfig() {
    }

    public void render(StringBuilder out) {
        out.append("<li><a href=\"").append(escape(control.getUrl())).append("\">").append(escape(getCaption())).append("</a>");
        if (!childList.isEmpty()) {
            out.append("<ul>");
            super.render(out);
            out.append("</ul>");
        }
        out.append("</li>\n");
    }
}
