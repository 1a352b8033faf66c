// Stand-in for the maker's logging category: hands messages on to java.util.logging.
package com.garnetor.debug;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Category {
    private Logger log;

    private Category(Logger log) { this.log = log; }

    public static Category getCategory(String name) { return new Category(Logger.getLogger(name)); }

    public void debug(Object msg) { log.fine(String.valueOf(msg)); }

    public void error(String msg) { log.severe(msg); }

    public void error(String msg, Throwable t) { log.log(Level.SEVERE, msg, t); }
}
