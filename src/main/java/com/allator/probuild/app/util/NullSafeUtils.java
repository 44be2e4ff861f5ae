/*
 * Null-tolerant comparison and equality: nulls sort before any value and two nulls are equal;
 * otherwise the first argument's compareTo or equals decides.
 */
package com.allator.probuild.app.util;

public abstract class NullSafeUtils {

    public static int compareNullable(Comparable first, Comparable second) {
        if (first == null && second == null) {
            return 0;
        }
        if (first == null || second == null) {
            return first == null ? -1 : 1;
        }

        return first.compareTo(second);
    }

    public static boolean equalsNullable(Object first, Object second) {
        if (first == null && second == null) {
            return true;
        }
        if (first == null || second == null) {
            return false;
        }

        return first.equals(second);
    }
}
