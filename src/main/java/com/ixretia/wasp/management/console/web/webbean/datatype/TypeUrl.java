/*
 * Converts text as its string base type does, then rejects values that java.net.URI cannot parse
 * or cannot turn into a URL, such as relative ones; null passes unchecked.
 */
package com.ixretia.wasp.management.console.web.webbean.datatype;

import com.ixretia.web.webbean.datatype.TypeString;

import java.net.URI;

/**
 * A URL: text that is refused unless it is a well-formed URL.
 */
public class TypeUrl extends TypeString {

    public TypeUrl(String nullText) {
        super(nullText);
    }

    public Object webToObject(String text) {
        Object value = super.webToObject(text);
        try {
            if (value != null) new URI((String) value).toURL();
        } catch (Exception e) {
            // The message reaches the page, e.g. for text containing spaces.
            throw new IllegalArgumentException("Not a well-formed URL: " + value, e);
        }
        return value;
    }
}
