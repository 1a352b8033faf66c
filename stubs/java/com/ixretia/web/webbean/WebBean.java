// Stand-in for the maker's web framework: a bean of a page.
package com.ixretia.web.webbean;

import com.ixretia.web.webbean.datatype.DataType;

public interface WebBean {
    String getName();
    void setName(String name);
    String getCaption();
    void setCaption(String caption);
    void addWebBean(WebBean bean);
    boolean isChanged();
    DataType getDataType();
}
