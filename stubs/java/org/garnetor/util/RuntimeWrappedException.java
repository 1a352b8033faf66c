// Stand-in for the maker's unchecked exception type.
package org.garnetor.util;

public class RuntimeWrappedException extends RuntimeException {
    public RuntimeWrappedException(String msg) { super(msg); }
}
