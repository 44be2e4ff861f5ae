/*
 * Null-tolerant string helpers: separator appending, Base64 without line wrapping,
 * case-insensitive equality, joining, and digit filtering. concat and joinArray both delegate to
 * join.
 */
package com.allator.probuild.app.util;

import java.util.Arrays;
import java.util.Collection;

public abstract class StringUtils {

    /**
     * A null sep appends str alone, and a null sb does nothing.
     */
    public static void appendWithSeparator(StringBuilder sb, String str, String sep) {
        // Only appends the separator if sb isn't empty and str isn't null.
        if (sb != null && str != null) {
            if (sb.length() > 0 && sep != null) {
                sb.append(sep);
            }
            sb.append(str);
        }
    }

    static byte[] base64Decode(String s) {
        return s != null
                ? android.util.Base64.decode(s, android.util.Base64.NO_WRAP)
                : null;
    }

    public static String base64Encode(byte[] bytes) {
        return android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP);
    }

    /**
     * Compares the toString forms case-insensitively; two nulls are equal, and a single null is
     * not.
     */
    public static boolean equalsIgnoreCase(CharSequence left, CharSequence right) {
        return (left == null && right == null)
                || (left != null && right != null
                && left.toString().equalsIgnoreCase(
                right.toString()));
    }

    /**
     * The delimiter goes in whenever text has already been written, so a null element adds nothing
     * itself but still gets a delimiter once text exists. [null, a] gives a, while [a, null, b]
     * with a comma gives a,,b. A null collection gives an empty string.
     */
    public static String join(Collection<String> elements, String delim) {
        final StringBuilder sb = new StringBuilder();
        if (elements != null) {
            for (final String elem : elements) {
                if (sb.length() > 0) {
                    sb.append(delim);
                }
                if (elem != null) {
                    sb.append(elem);
                }
            }
        }
        return sb.toString();
    }

    public static String concat(String... elements) {
        return join(elements == null ? null : Arrays.asList(elements), "");
    }


    public static String joinArray(String[] elements, String delim) {
        return join(elements == null ? null : Arrays.asList(elements), delim);
    }

    /**
     * Keeps every character that Character.isDigit accepts, which includes non-ASCII Unicode
     * digits; a1-b2 gives 12 and null gives an empty string.
     */
    public static String digitsOnly(String value) {
        StringBuilder result = new StringBuilder();
        if (value != null) {
            for (int i = 0; i < value.length(); i++) {
                if (Character.isDigit(value.charAt(i))) {
                    result.append(value.charAt(i));
                }
            }
        }
        return result.toString();
    }
}
