// Stand-in for the maker's web framework: the root bean of a task's page, holding the main group
// the task fills.
package com.ixretia.web.webbean;

import com.ixretia.web.Context;

public class Page extends WebBeanImpl {
    private final Group mainGroup;

    public Page(Context context) {
        super(context);
        mainGroup = new Group(context);
        addWebBean(mainGroup);
    }

    public Group getMainGroup() {
        return mainGroup;
    }
}
