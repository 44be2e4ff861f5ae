/*
 * Guards that throw when a check fails: NullPointerException for a null value and
 * IllegalArgumentException for a false expression. checkNotNull returns its argument as Object, so
 * callers cast it back.
 */
package com.allator.probuild.app.util;

public abstract class PreconditionUtils {

    public static Object checkNotNull(Object value) {
        if (value == null) {
            throw new NullPointerException("Value failed precondition, can't be null.");
        }
        return value;
    }

    public static void checkArgument(boolean expression) {
        checkArgumentWithMessage(expression, "Expression failed precondition, can't be false.");
    }

    public static void checkArgumentWithMessage(boolean expression, String message) {
        if (!expression) {
            throw new IllegalArgumentException(message);
        }
    }
}
