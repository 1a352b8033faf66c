// Stand-in for the maker's web framework: an error shown on the page.
package com.ixretia.web.webbean;

import com.ixretia.web.Context;

public class ErrorBean extends WebBeanImpl {
    private String errorMessage;
    private Throwable exception;

    public ErrorBean(Context context) {
        super(context);
    }

    public void setErrorMessage(String errorMessage) { this.errorMessage = errorMessage; }
    public void setException(Throwable exception) { this.exception = exception; }

    public void render(StringBuilder out) {
        out.append("<p class=\"error\">").append(escape(errorMessage));
        if (exception != null) out.append(" (").append(escape(exception.toString())).append(")");
        out.append("</p>\n");
    }
}
