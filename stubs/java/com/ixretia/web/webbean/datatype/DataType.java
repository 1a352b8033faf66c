// Stand-in for the maker's web framework: converts a value to the text of a field and back.
package com.ixretia.web.webbean.datatype;

public interface DataType {
    String objectToWeb(Object value);
    Object webToObject(String text);
}
