// Stand-in for the maker's web framework: the front controller. For each request it runs the task
// on top of the session's task stack (a `task` parameter first cuts the stack to its `depth` and
// puts that task on top; an empty stack starts with the default task), then shows the page of the
// task now on top as plain HTML: the navigation tree as links, then one form with the beans and
// the page's Refresh control (action ACTION_REFRESH_PAGE, no target).
package com.ixretia.web;

import com.ixretia.web.webbean.Control;
import com.ixretia.web.webbean.TreeItem;
import com.ixretia.web.webbean.WebBeanImpl;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FrontControllerServlet extends HttpServlet {
    private final Properties settings;

    public FrontControllerServlet(Properties settings) {
        this.settings = settings;
    }

    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        request.setCharacterEncoding("UTF-8");
        Context context = new Context(request, settings);
        List stack = TaskDispatcher.stack(context);
        String task = request.getParameter("task");
        if (task != null) {
            String depth = request.getParameter("depth");
            while (stack.size() > (depth == null ? 0 : Integer.parseInt(depth))) stack.remove(stack.size() - 1);
            stack.add(task);
        } else if (stack.isEmpty()) {
            stack.add(settings.getProperty("task.default"));
        }
        StringBuilder out = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>Server preferences</title></head><body>\n");
        try {
            TaskDispatcher.run((String) stack.get(stack.size() - 1), context);
            out.append("<ul class=\"tree\">\n");
            String[] roots = settings.getProperty("tree.roots").split("\\s+");
            for (int i = 0; i < roots.length; i++) {
                String[] root = settings.getProperty("tree." + roots[i]).split(",");
                TreeItem item = (TreeItem) Class.forName(root[0])
                        .getConstructor(Context.class, String.class, String.class, String.class, Integer.class)
                        .newInstance(context, roots[i], root[1], root[2], Integer.valueOf(0));
                initTree(item);
                item.render(out);
            }
        } catch (Exception e) {
            throw new ServletException(e);
        }
        out.append("</ul>\n<form method=\"post\" action=\"").append(WebBeanImpl.escape(request.getRequestURI())).append("\">\n");
        context.getPage().render(out);
        Control refresh = new Control(context);
        refresh.setLabel("Refresh");
        refresh.setActionName("ACTION_REFRESH_PAGE");
        refresh.render(out);
        out.append("</form>\n</body></html>\n");
        response.setContentType("text/html;charset=UTF-8");
        response.getWriter().write(out.toString());
    }

    private static void initTree(TreeItem item) {
        item.initWebBeanFromConfig();
        for (Iterator it = item.getWebBeans().iterator(); it.hasNext();)
            initTree((TreeItem) it.next());
    }
}
