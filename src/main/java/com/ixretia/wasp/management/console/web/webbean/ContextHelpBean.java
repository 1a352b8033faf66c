/*
 * Provides one help-link bean per page: getContextHelpBean scans the page's beans for an existing
 * one and adds a new one only when none is found, so repeated calls share the same bean. The
 * bean's value is an anchor built from the given URL. The base location is read from the help.base
 * setting on each call.
 */
package com.ixretia.wasp.management.console.web.webbean;

import com.ixretia.web.Context;
import com.ixretia.web.webbean.WebBeanImpl;
import com.ixretia.web.webbean.WebBeanValue;

import java.util.Iterator;

/**
 * The page's context-help link.
 */
public class ContextHelpBean extends WebBeanValue {

    ContextHelpBean(Context context) {
        super(context);
        setName("contextHelp");
    }

    /** The page's help bean, made and added to the page on first use. */
    public static ContextHelpBean getContextHelpBean(Context context) {
        WebBeanImpl page = context.getPage();
        for (Iterator it = page.getWebBeans().iterator(); it.hasNext();) {
            Object bean = it.next();
            if (bean instanceof ContextHelpBean) return (ContextHelpBean) bean;
        }
        ContextHelpBean help = new ContextHelpBean(context);
        page.addWebBean(help);
        return help;
    }

    public String getHelpBaseLocation() {
        return context.getSettings().getProperty("help.base");
    }

    public void setContextHelpUrl(String url) {
        setValue("<a class=\"help\" href=\"" + escape(url) + "\">Help</a>");
    }
}
