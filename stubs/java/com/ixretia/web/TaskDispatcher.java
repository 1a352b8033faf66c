// Stand-in for the maker's web framework: the session's task stack. Calling or returning runs the
// task now on top at once, so its page is the one shown for the request.
package com.ixretia.web;

import com.ixretia.web.webbean.WebBeanImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TaskDispatcher {
    static final String STACK = "com.ixretia.web.TaskStack";

    public void callNewTask(String taskId, Context context, WebBeanImpl page, Map params) throws WebException {
        context.getParams().pass(params);
        stack(context).add(taskId);
        run(taskId, context);
    }

    public void returnFromTask(int levels, Context context, WebBeanImpl page, Object result) throws WebException {
        List stack = stack(context);
        for (int i = 0; i < levels && !stack.isEmpty(); i++) stack.remove(stack.size() - 1);
        if (stack.isEmpty()) stack.add(context.getSettings().getProperty("task.default"));
        run((String) stack.get(stack.size() - 1), context);
    }

    static List stack(Context context) {
        List stack = (List) context.getRequest().getSession().getAttribute(STACK);
        if (stack == null) {
            stack = new ArrayList();
            context.getRequest().getSession().setAttribute(STACK, stack);
        }
        return stack;
    }

    static void run(String taskId, Context context) throws WebException {
        Task task = (Task) context.create("task." + taskId);
        task.init(context, taskId);
        task.execute();
    }
}
