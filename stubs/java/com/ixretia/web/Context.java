// Stand-in for the maker's web framework: one request as the tasks and beans see it.
package com.ixretia.web;

import com.ixretia.web.webbean.WebBeanImpl;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

public class Context {
    private final HttpServletRequest request;
    private final Properties settings;
    private final Params params = new Params();
    private final TaskDispatcher taskDispatcher = new TaskDispatcher();
    private WebBeanImpl page;
    private String taskId;

    public Context(HttpServletRequest request, Properties settings) {
        this.request = request;
        this.settings = settings;
    }

    public HttpServletRequest getRequest() { return request; }
    public Properties getSettings() { return settings; }
    public Params getParams() { return params; }
    public TaskDispatcher getTaskDispatcher() { return taskDispatcher; }
    /** The running task's page. */
    public WebBeanImpl getPage() { return page; }
    public String getTaskId() { return taskId; }

    void setTask(String taskId, WebBeanImpl page) {
        this.taskId = taskId;
        this.page = page;
    }

    /** A new instance of the class that the setting key names. */
    public Object create(String key) {
        try {
            return Class.forName(settings.getProperty(key)).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("no class for setting " + key, e);
        }
    }

    /** The request's parameters and those that callNewTask passed on. */
    public class Params {
        private final Map passed = new HashMap();

        public String getParameter(String name) {
            return passed.containsKey(name) ? (String) passed.get(name) : request.getParameter(name);
        }

        void pass(Map parameters) {
            passed.putAll(parameters);
        }
    }
}
