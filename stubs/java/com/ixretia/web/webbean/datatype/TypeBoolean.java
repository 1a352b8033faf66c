// Stand-in for the maker's web framework: a flag, shown "true" when set; anything else reads
// back as false.
package com.ixretia.web.webbean.datatype;

public class TypeBoolean implements DataType {

    public String objectToWeb(Object value) {
        return Boolean.TRUE.equals(value) ? "true" : "";
    }

    public Object webToObject(String text) {
        return Boolean.valueOf("true".equals(text));
    }
}
