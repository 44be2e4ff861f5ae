package app.listeners;

import java.math.BigDecimal;
import java.util.Comparator;

/**
 * Orders values as null, booleans (false before true), numbers, strings, then anything else. Equal
 * values fall back to the key.
 */
public class KeyedValueComparator implements Comparator {

    public int compareKeyedValues(KeyedValue arg0, KeyedValue arg2) {
        if (arg0.getValue() == null && arg2.getValue() == null) {
            return arg0.getKey().compareTo(arg2.getKey());
        } else if (arg0.getValue() == null) {
            return -1;
        } else if (arg2.getValue() == null) {
            return 1;
        }
        if (arg0.getValue() instanceof Boolean && arg2.getValue() instanceof Boolean) {
            Boolean item0 = (Boolean) arg0.getValue();
            Boolean item1 = (Boolean) arg2.getValue();
            if (item0 == item1) {
                return arg0.getKey().compareTo(arg2.getKey());
            }
            if (item0) {
                return 1;
            }
            return -1;
        }
        if (arg0.getValue() instanceof Boolean) {
            // booleans come before any other value
            return -1;
        }
        if (arg2.getValue() instanceof Boolean) {
            return 1;
        }
        if (arg0.getValue() instanceof Number && arg2.getValue() instanceof Number) {
            Number number1 = (Number) arg0.getValue();
            Number number2 = (Number) arg2.getValue();
            // NaN and infinities have no BigDecimal form, so they compare as doubles with no key
            // tiebreak. Double.compare puts NaN above positive infinity.
            if (ValueUtils.isNonFinite(number1) || ValueUtils.isNonFinite(number2)) {
                // non-finite numbers
                return Double.compare(number1.doubleValue(), number2.doubleValue());
            }
            // BigDecimal compares exactly and ignores scale, so 2L against 2.0 gives 0 and the key
            // decides.
            BigDecimal firstNumber = ValueUtils.toBigDecimal(number1);
            BigDecimal secondNumber = ValueUtils.toBigDecimal(number2);
            // A number whose text cannot be parsed sorts before any parseable one.
            if (firstNumber == null && secondNumber == null) {
                return arg0.getKey().compareTo(arg2.getKey());
            }
            if (firstNumber == null) {
                return -1;
            }
            if (secondNumber == null) {
                return 1;
            }
            int cmp = firstNumber.compareTo(secondNumber);
            if (cmp == 0) {
                return arg0.getKey().compareTo(arg2.getKey());
            }
            return cmp;
        }
        if (arg0.getValue() instanceof Number) {
            // numbers come before any other value
            return -1;
        }
        if (arg2.getValue() instanceof Number) {
            return 1;
        }
        if (arg0.getValue() instanceof String && arg2.getValue() instanceof String) {
            String string1 = (String) arg0.getValue();
            String string2 = (String) arg2.getValue();
            int cmp = string1.compareTo(string2);
            if (cmp == 0) {
                cmp = arg0.getKey().compareTo(arg2.getKey());
            }
            return cmp;
        }
        if (arg0.getValue() instanceof String) {
            // strings come before any other values
            return -1;
        }
        if (arg2.getValue() instanceof String) {
            return 1;
        }
        return arg0.getKey().compareTo(arg2.getKey());
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareKeyedValues((KeyedValue) o1, (KeyedValue) o2);
    }
}
