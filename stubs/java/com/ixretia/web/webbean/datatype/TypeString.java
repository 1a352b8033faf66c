// Stand-in for the maker's web framework: text; null is shown as nullText (blank when nullText
// is null) and that text reads back as null.
package com.ixretia.web.webbean.datatype;

public class TypeString implements DataType {
    private final String nullText;

    public TypeString(String nullText) {
        this.nullText = nullText == null ? "" : nullText;
    }

    public String objectToWeb(Object value) {
        return value == null ? nullText : value.toString();
    }

    public Object webToObject(String text) {
        return text == null || text.equals(nullText) ? null : text;
    }
}
