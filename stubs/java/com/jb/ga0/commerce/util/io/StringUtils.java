/* Working replacement for the maker's string helper: an object's text form ("" for null). */
package com.jb.ga0.commerce.util.io;

public class StringUtils {
    public static String toString(Object obj) {
        return obj == null ? "" : obj.toString();
    }
}
