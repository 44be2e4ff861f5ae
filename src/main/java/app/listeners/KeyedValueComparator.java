/*
 * Orders KeyedValue pairs by value type, then by value, then by key: null values first, then
 * booleans, numbers, strings, and any other type last. In most branches a tie on value, or two
 * values of an unranked type, falls back to comparing the string keys. QueryBuilder uses it for
 * value and child ordering.
 */
package app.listeners;

import java.math.BigDecimal;
import java.util.Comparator;

/**
 * Raw Comparator; compare casts both arguments, so anything other than a KeyedValue throws
 * ClassCastException.
 */
public class KeyedValueComparator implements Comparator {

    public int compareKeyedValues(KeyedValue first, KeyedValue second) {
        if (first.getValue() == null && second.getValue() == null) {
            return first.getKey().compareTo(second.getKey());
        } else if (first.getValue() == null) {
            return -1;
        } else if (second.getValue() == null) {
            return 1;
        }
        if (first.getValue() instanceof Boolean && second.getValue() instanceof Boolean) {
            Boolean item0 = (Boolean) first.getValue();
            Boolean item1 = (Boolean) second.getValue();
            // Equal booleans fall back to the key; otherwise false sorts before true.
            if (item0 == item1) {
                return first.getKey().compareTo(second.getKey());
            }
            if (item0) {
                return 1;
            }
            return -1;
        }
        if (first.getValue() instanceof Boolean) {
            // booleans come before any other value
            return -1;
        }
        if (second.getValue() instanceof Boolean) {
            return 1;
        }
        if (first.getValue() instanceof Number && second.getValue() instanceof Number) {
            Number number1 = (Number) first.getValue();
            Number number2 = (Number) second.getValue();
            // Double.compare orders negative infinity, then finite values, then positive infinity,
            // then NaN; for example NaN against 5 returns 1.
            if (ValueUtils.isNonFinite(number1) || ValueUtils.isNonFinite(number2)) {
                // non-finite numbers
                return Double.compare(number1.doubleValue(), number2.doubleValue());
            }
            // BigDecimal comparison keeps long and BigInteger values exact where doubles would
            // round; a null result comes from an unparsable Number type and sorts first.
            BigDecimal firstNumber = ValueUtils.toBigDecimal(number1);
            BigDecimal secondNumber = ValueUtils.toBigDecimal(number2);
            if (firstNumber == null && secondNumber == null) {
                return first.getKey().compareTo(second.getKey());
            }
            if (firstNumber == null) {
                return -1;
            }
            if (secondNumber == null) {
                return 1;
            }
            int cmp = firstNumber.compareTo(secondNumber);
            if (cmp == 0) {
                return first.getKey().compareTo(second.getKey());
            }
            return cmp;
        }
        if (first.getValue() instanceof Number) {
            // numbers come before any other value
            return -1;
        }
        if (second.getValue() instanceof Number) {
            return 1;
        }
        if (first.getValue() instanceof String && second.getValue() instanceof String) {
            String string1 = (String) first.getValue();
            String string2 = (String) second.getValue();
            // Lexicographic by UTF-16 code units, so "B" sorts before "a".
            int cmp = string1.compareTo(string2);
            if (cmp == 0) {
                cmp = first.getKey().compareTo(second.getKey());
            }
            return cmp;
        }
        if (first.getValue() instanceof String) {
            // strings come before any other values
            return -1;
        }
        if (second.getValue() instanceof String) {
            return 1;
        }
        // Two values of other types, such as maps, are ordered only by key.
        return first.getKey().compareTo(second.getKey());
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareKeyedValues((KeyedValue) o1, (KeyedValue) o2);
    }
}
