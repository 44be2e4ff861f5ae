/*
 * Static helpers for slash-separated paths, for reading a nested value out of map data, and for
 * converting numbers so they can be compared; QueryBuilder and KeyedValueComparator use them.
 */
package app.listeners;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Map;

public abstract class ValueUtils {

    /**
     * Turns backslashes into slashes and strips one leading and one trailing slash: "\a\b\"
     * becomes "a/b", "/" becomes "", and "//a" loses only one slash.
     */
    public static String normalizePath(String path) {
        if (path == null) {
            return null;
        }
        String normalized = path.replaceAll("\\\\", "/");
        boolean startsWithSlash = normalized.startsWith("/");
        boolean endsWithSlash = normalized.endsWith("/");
        if (startsWithSlash && endsWithSlash) {
            return normalized.length() > 1 ? normalized.substring(1, normalized.length() - 1) : "";
        } else if (startsWithSlash) {
            return normalized.substring(1, normalized.length());
        } else if (endsWithSlash) {
            return normalized.substring(0, normalized.length() - 1);
        } else {
            return normalized;
        }
    }

    /**
     * Walks the path one segment at a time through nested maps; a non-map root, a missing segment
     * or a non-map value midway gives a null value, and an empty path returns the root map itself.
     */
    public static KeyedValue extractChild(String key, Object value, String[] path) {
        Object out = value;
        if (!(out instanceof Map)) {
            return new KeyedValue(key, null);
        }
        for (int i = 0; i < path.length; i++) {
            if (out instanceof Map) {
                Map data = (Map) out;
                String part = path[i];
                if (data.containsKey(part)) {
                    out = data.get(part);
                } else {
                    return new KeyedValue(key, null);
                }
            } else {
                return new KeyedValue(key, null);
            }
        }
        return new KeyedValue(key, out);
    }

    /**
     * Only Double and Float can be infinite or NaN; any other Number type returns false.
     */
    public static boolean isNonFinite(Number num) {
        if (num instanceof Double) {
            Double floating = (Double) num;
            if (Double.isInfinite(floating) || Double.isNaN(floating)) {
                return true;
            }
        }
        if (num instanceof Float) {
            Float floating = (Float) num;
            if (Float.isInfinite(floating) || Float.isNaN(floating)) {
                return true;
            }
        }
        return false;
    }

    /**
     * For example "a/b" splits to ["a", "b"]; a null path yields null.
     */
    public static String[] splitPath(String path) {
        return path != null ? normalizePath(path).split("/") : null;
    }

    /**
     * Integral types convert exactly; float and double use their exact binary value, so 0.1 does
     * not become exactly 0.1. Other Number types are parsed from toString, giving null when that
     * fails.
     */
    public static BigDecimal toBigDecimal(Number num) {
        if (num instanceof BigDecimal) {
            return (BigDecimal) num;
        } else if (num instanceof BigInteger) {
            return new BigDecimal((BigInteger) num);
        } else if (num instanceof Byte || num instanceof Short || num instanceof Integer || num instanceof Long) {
            return new BigDecimal(num.longValue());
        } else if (num instanceof Float || num instanceof Double) {
            return new BigDecimal(num.doubleValue());
        }
        try {
            return new BigDecimal(num.toString());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
