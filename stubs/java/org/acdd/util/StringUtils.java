/*
 * Stand-in for the ACDD plugin framework (org.acdd.*), which can't be had: its string helper.
 */
package org.acdd.util;

public class StringUtils {
    /** The number that {@code s} holds, or {@code def} when it holds none. */
    public static long string2Long(String s, long def) {
        if (s == null) {
            return def;
        }
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
