// Stand-in for the maker's web framework: the base of a task, made anew for each request.
package com.ixretia.web;

import com.ixretia.web.webbean.Page;
import com.ixretia.web.webbean.WebBean;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public abstract class Task {
    protected Context context;
    protected HttpServletRequest request;
    protected HttpSession httpSession;
    protected Page container;
    protected WebBean form;

    void init(Context context, String taskId) {
        this.context = context;
        request = context.getRequest();
        httpSession = request.getSession();
        container = new Page(context);
        form = container;
        context.setTask(taskId, container);
    }

    /** Runs the task for the request. */
    public void execute() throws WebException {
        processPage();
    }

    public abstract void processPage() throws WebException;
}
