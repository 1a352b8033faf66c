// Stand-in for the maker's web framework: the base of all beans. A bean acts in the request of
// its context; adding it to a parent or initializing it hands the current context down.
package com.ixretia.web.webbean;

import com.ixretia.web.Context;
import com.ixretia.web.parser.DefaultParser;
import com.ixretia.web.parser.ParseException;
import com.ixretia.web.parser.Parser;
import com.ixretia.web.webbean.datatype.DataType;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class WebBeanImpl implements WebBean {
    private static final Map resources = new HashMap();

    protected Context context;
    protected List childList = new ArrayList();
    private String name;
    private String caption;
    private String parserType;
    private boolean parseAble = true;
    private final List checkers = new ArrayList();

    public WebBeanImpl(Context context) {
        this.context = context;
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getCaption() { return caption; }
    public void setCaption(String caption) { this.caption = caption; }
    public DataType getDataType() { return null; }
    public List getWebBeans() { return childList; }
    public boolean isParseAble() { return parseAble; }
    public void setParseAble(boolean parseAble) { this.parseAble = parseAble; }
    public void setParserType(String parserType) { this.parserType = parserType; }

    public void addWebBean(WebBean bean) {
        childList.add(bean);
        ((WebBeanImpl) bean).setContext(context);
    }

    private void setContext(Context context) {
        this.context = context;
        for (Iterator it = childList.iterator(); it.hasNext();)
            ((WebBeanImpl) it.next()).setContext(context);
    }

    /** One of its descendants changed. */
    public boolean isChanged() {
        for (Iterator it = childList.iterator(); it.hasNext();)
            if (((WebBean) it.next()).isChanged()) return true;
        return false;
    }

    public void parse(Context context) throws ParseException {
        Parser parser = parserType == null ? new DefaultParser() : (Parser) context.create("parser." + parserType);
        parser.parse(this, context);
    }

    public void initialize(Context context, Object source) throws InitializationException {
        this.context = context;
        initializeBean(context, source);
        for (Iterator it = childList.iterator(); it.hasNext();)
            ((WebBeanImpl) it.next()).initialize(context, source);
    }

    protected void initializeBean(Context context, Object source) throws InitializationException {
    }

    public String getResource(String key, String suffix) {
        return getTaskResource(context.getTaskId(), key, suffix);
    }

    /** The resource key+suffix of a task, from the classpath file "task id.properties". */
    public static String getTaskResource(String taskId, String key, String suffix) {
        synchronized (resources) {
            Properties props = (Properties) resources.get(taskId);
            if (props == null) {
                props = new Properties();
                try (InputStream in = WebBeanImpl.class.getClassLoader().getResourceAsStream(taskId + ".properties")) {
                    if (in != null) props.load(in);
                } catch (IOException e) {
                    throw new IllegalStateException("cannot read resources of " + taskId, e);
                }
                resources.put(taskId, props);
            }
            return props.getProperty(key + suffix);
        }
    }

    /** Records a client-side checker for a field; it is shown with the field. */
    public void addGlobalJavaScriptChecker(WebBean field, String checker) {
        ((WebBeanImpl) field).checkers.add(checker);
    }

    protected String checkersAttribute() {
        if (checkers.isEmpty()) return "";
        return " data-checkers=\"" + escape(String.join(" ", checkers)) + "\"";
    }

    public void render(StringBuilder out) {
        for (Iterator it = childList.iterator(); it.hasNext();)
            ((WebBeanImpl) it.next()).render(out);
    }

    public static String escape(String text) {
        if (text == null) return "";
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
