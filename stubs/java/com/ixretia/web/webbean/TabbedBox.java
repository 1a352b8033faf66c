// Stand-in for the maker's web framework: tabs. Only the active tab's content is shown; each
// tab's caption is a button that sends the form with <box name>.activeTab=<tab name>.
package com.ixretia.web.webbean;

import com.ixretia.web.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TabbedBox extends Group {
    private String activeTab;

    public TabbedBox(Context context) {
        super(context);
        setParseAble(false);
    }

    public void addTab(WebBean tab) {
        addWebBean(tab);
    }

    public void setActiveTab(String activeTab) {
        this.activeTab = activeTab;
    }

    /** The first tab's name until one is set. */
    public String getActiveTab() {
        if (activeTab == null && !childList.isEmpty()) return ((WebBean) childList.get(0)).getName();
        return activeTab;
    }

    /** The active tab is kept in the box itself, which lives in the session. */
    public void saveState() {
    }

    public List getTabWebBeanList() {
        List items = new ArrayList();
        for (Iterator it = childList.iterator(); it.hasNext();)
            items.add(new TabbedBoxItem((WebBean) it.next()));
        return items;
    }

    public WebBean getContentGroup() {
        for (Iterator it = childList.iterator(); it.hasNext();) {
            WebBean tab = (WebBean) it.next();
            if (tab.getName().equals(getActiveTab())) return tab;
        }
        return null;
    }

    protected void renderContent(StringBuilder out) {
        WebBean content = getContentGroup();
        out.append("<div class=\"tabs\">");
        for (Iterator it = childList.iterator(); it.hasNext();) {
            WebBean tab = (WebBean) it.next();
            Control button = new Control(context);
            button.addParameter(getName() + ".activeTab", tab.getName());
            button.setLabel(tab.getCaption());
            out.append(tab == content ? "<b>" : "");
            button.render(out);
            out.append(tab == content ? "</b>" : "");
        }
        out.append("</div>\n");
        if (content != null) ((WebBeanImpl) content).render(out);
    }

    public static class TabbedBoxItem {
        private final WebBean webbean;

        TabbedBoxItem(WebBean webbean) {
            this.webbean = webbean;
        }

        public WebBean getWebbean() {
            return webbean;
        }
    }
}
