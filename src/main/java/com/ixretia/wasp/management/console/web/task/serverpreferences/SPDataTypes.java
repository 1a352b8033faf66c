/*
 * Maps server-preference properties to a data type key, to client-side JavaScript checker names
 * and to a web-bean DataType. getDataType picks the key, first from a localized "_TYPE" resource
 * and otherwise from the property's Java class and name. That key can then be passed to
 * getCheckers and getWebBeanDataType. The checker table is filled once in the static initializer
 * and shared by getDataType and getCheckers.
 */
package com.ixretia.wasp.management.console.web.task.serverpreferences;

import com.ixretia.wasp.management.console.web.webbean.datatype.TypeUrl;
import com.ixretia.web.webbean.WebBeanImpl;
import com.ixretia.web.webbean.datatype.DataType;
import com.ixretia.web.webbean.datatype.TypeBoolean;
import com.ixretia.web.webbean.datatype.TypeString;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/*
 * Server preferences data types and their JS checkers
 */
public class SPDataTypes {
    /**
     * Data type keys; getDataType returns only these strings, and a "_TYPE" resource is used only
     * if it equals one of them exactly.
     */
    public static final String DT_INT      = "int";
    public static final String DT_PINT     = "pint";
    public static final String DT_PZINT    = "pzint";
    public static final String DT_LONG     = "long";
    public static final String DT_PLONG    = "plong";
    public static final String DT_PZLONG   = "pzlong";
    public static final String DT_PORT     = "port";
    public static final String DT_FLAG     = "flag";
    public static final String DT_URI      = "uri";
    public static final String DT_EMAIL    = "email";
    public static final String DT_STRING   = "string";
    public static final String DT_NZSTRING = "nzstring";
    public static final String DT_PASSWORD = "password";


    /**
     * Maps each key to a colon-separated list of JavaScript checker names; an empty value means
     * the type has no checker, and some keys share a checker, e.g. pint and plong both map to
     * positiveNumber.
     */
    protected static Map DT2JSCheckers = new HashMap();

    static {
        DT2JSCheckers.put(DT_INT,      "int_default");
        DT2JSCheckers.put(DT_PINT,     "positiveNumber");
        DT2JSCheckers.put(DT_PZINT,    "positiveOrZeroNumber");
        DT2JSCheckers.put(DT_LONG,     "long");
        DT2JSCheckers.put(DT_PLONG,    "positiveNumber");
        DT2JSCheckers.put(DT_PZLONG,   "positiveOrZeroNumber");
        DT2JSCheckers.put(DT_PORT,     "wordNumber");
        DT2JSCheckers.put(DT_FLAG,     "");
        DT2JSCheckers.put(DT_URI,      "URL");
        DT2JSCheckers.put(DT_EMAIL,    "email");
        DT2JSCheckers.put(DT_STRING,   "");
        DT2JSCheckers.put(DT_NZSTRING, "required");
        DT2JSCheckers.put(DT_PASSWORD, "");
    }

    /**
     * Select default data type according to class.
     * If DataType localized resource is specified, return it.
     *
     * @param parent  Form parent object
     * @param beanName  Bean name
     * @param classType  Class of bean
     * @return   property data type
     */
    public static String getDataType(WebBeanImpl  parent,
                                     String       beanName, Class  classType) {

        // A localized "_TYPE" resource overrides the class-based choice below, but only when its
        // value is a key of DT2JSCheckers; a misspelled or missing value falls through to the
        // checks on classType.
        String type = SPReflectionHelper.getResourceWithDefault(parent, ServerPreferencesMainTask.ID,
                                                                        beanName, "_TYPE");

        // check the right datatypes parameter
        if (DT2JSCheckers.containsKey(type)) return type;

        // Primitive and wrapper types give the same result.
        if (   (classType.equals(Integer.TYPE))
            || (classType.equals(Integer.class))) {
            return DT_INT;
        }
        else
        if (   (classType.equals(Long.TYPE))
            || (classType.equals(Long.class))) {
            return DT_LONG;
        }
        else
        if (   (classType.equals(Boolean.TYPE))
            || (classType.equals(Boolean.class)) ) {
            return DT_FLAG;
        }
        else {
            // check if the property is masked
            String localname = beanName.substring(beanName.lastIndexOf(".")+1);
            // localname is the text after the last dot, or the whole name when there is no dot
            // (lastIndexOf gives -1, so substring starts at 0); e.g. "server.Password" gives
            // "Password", which matches "password" ignoring case, so that String property is
            // masked as DT_PASSWORD.
            if (classType.equals(String.class)
                && (localname.toLowerCase().compareToIgnoreCase(DT_PASSWORD.toLowerCase()) ==0)) {
                return DT_PASSWORD;
            }
            // Any other class, and String properties with any other name, fall back to DT_STRING.
            return DT_STRING;
        }
    }

    /**
     * get JS checker for datatype
     */
    public static String[] getCheckers(String datatype) {
        // The stored value is split on ":" so one type may list several checkers; an empty value,
        // as for flag, string or password, yields no tokens and so an empty array.
        String dt = (String) DT2JSCheckers.get(datatype);
        StringTokenizer st = new StringTokenizer(dt, ":");
        String[] ret = new String[st.countTokens()];
        for (int i=0; i<st.countTokens(); i++) {
            ret[i] = st.nextToken();
        }
        return ret;
    }

    /**
     * return datatype-preferred webbean data type
     */
    public static DataType getWebBeanDataType(String type) {
        // All keys except flag and uri map to a TypeString with "<default>"; flag becomes a
        // TypeBoolean and uri a TypeUrl.
        if (type.equals(DT_INT))         return new TypeString("<default>");
        if (type.equals(DT_PINT))        return new TypeString("<default>");
        if (type.equals(DT_PZINT))       return new TypeString("<default>");
        if (type.equals(DT_LONG))        return new TypeString("<default>");
        if (type.equals(DT_PLONG))       return new TypeString("<default>");
        if (type.equals(DT_PZLONG))      return new TypeString("<default>");
        if (type.equals(DT_FLAG))        return new TypeBoolean();
        if (type.equals(DT_PORT))        return new TypeString("<default>");
        if (type.equals(DT_STRING))      return new TypeString("<default>");
        if (type.equals(DT_NZSTRING))    return new TypeString("<default>");
        if (type.equals(DT_URI))         return new TypeUrl(null);
        if (type.equals(DT_EMAIL))       return new TypeString("<default>");
        if (type.equals(DT_PASSWORD))    return new TypeString("<default>");

        // A key not listed above also gets a TypeString with "<default>".
        return new TypeString("<default>");
    }

}
