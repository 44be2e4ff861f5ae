/*
 * Holds a parsed expression tree and evaluates it against whatever resolver is set at the time.
 * evaluate first rethrows a stored syntax error, then runs the root Node, whose variable leaves
 * call back into variable for their values. The static helpers give the parser's nodes one shared
 * loose typing: values are Double, Boolean, String or null, and the final value is turned into
 * text. A resolver must be set before evaluating an expression that reads variables, and release
 * drops it again.
 */
package expressions;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A parsed expression (see ExpressionParser). Its variables are read through the resolver set on
 * it each time it is evaluated; the result comes back as text: true/false, a number (whole numbers
 * without a fraction), a string, or null.
 */
public class Expression {

    /**
     * One evaluable piece of the tree. The parser builds these as lambdas that take this
     * Expression as scope, so variable reads go through its resolver.
     */
    interface Node {
        Object eval(Expression scope) throws ExpressionException;
    }

    private final Node root;
    private final Set<String> variables;
    /**
     * Non-null only when the text failed to parse; root is then null and the variable set is
     * empty.
     */
    private final String syntaxError;
    private VariableResolver resolver;

    Expression(Node root, List<String> variables, String syntaxError) {
        this.root = root;
        // LinkedHashSet keeps the first-appearance order and drops repeated names.
        this.variables = new LinkedHashSet<>(variables);
        this.syntaxError = syntaxError;
    }

    public void setResolver(VariableResolver resolver) {
        this.resolver = resolver;
    }

    /** The variable names the expression reads, in the order they first appear. */
    public Set<String> getVariables() {
        return variables;
    }

    public String evaluate() throws ExpressionException {
        // Checked first because a failed parse has no root to evaluate.
        if (syntaxError != null) {
            throw new ExpressionException(syntaxError);
        }
        // The tree's value becomes text, e.g. 2 + 3 evaluates to the Double 5.0 and comes back as
        // "5".
        return text(root.eval(this));
    }

    /** Drops the resolver, so the expression holds nothing of its caller. */
    public void release() {
        resolver = null;
    }

    Object variable(String name) throws ExpressionException {
        // Before setResolver or after release, any variable read fails with an exception rather
        // than giving null.
        if (resolver == null) {
            throw new ExpressionException("No resolver for variable " + name);
        }
        Object value = resolver.getValue(name);
        if (value instanceof String) {
            String text = (String) value;
            // Resolvers quote string values; an unquoted text is taken as a number when it reads
            // as one.
            if (text.length() >= 2 && text.startsWith("'") && text.endsWith("'")) {
                return text.substring(1, text.length() - 1);
            }
            try {
                return Double.parseDouble(text);
            } catch (NumberFormatException e) {
                return text;
            }
        }
        if (value instanceof Number) {
            // Other Number types become Double, so a resolved Integer 3 equals the literal 3 in
            // same and compare.
            return ((Number) value).doubleValue();
        }
        return value;
    }

    /**
     * A Double is true when non-zero. A String is true unless empty or "false" in any case, so the
     * literal '0' is true. Null and other types are false.
     */
    static boolean truth(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Double) {
            return (Double) value != 0;
        }
        if (value instanceof String) {
            return !((String) value).isEmpty() && !((String) value).equalsIgnoreCase("false");
        }
        return false;
    }

    /**
     * Null gives 0 and booleans give 1 or 0. Anything else is parsed from its trimmed text, so
     * 'abc' throws.
     */
    static double number(Object value) throws ExpressionException {
        if (value instanceof Double) {
            return (Double) value;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        if (value == null) {
            return 0;
        }
        try {
            return Double.parseDouble(value.toString().trim());
        } catch (NumberFormatException e) {
            throw new ExpressionException("Not a number: " + value);
        }
    }

    /**
     * Null equals only null. If either side is a Double, both are compared as numbers, so 5 == '5'
     * holds and 5 == 'x' is false. Against a Boolean, truth values are compared, so true == 'yes'
     * holds. Otherwise the texts are compared.
     */
    static boolean same(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Double || b instanceof Double) {
            try {
                return number(a) == number(b);
            } catch (ExpressionException e) {
                return false;
            }
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return truth(a) == truth(b);
        }
        return a.toString().equals(b.toString());
    }

    /**
     * Two strings compare by text, case-sensitively, so '10' < '9' is true. Any other pair
     * compares as numbers and throws if either side is not one.
     */
    static int compare(Object a, Object b) throws ExpressionException {
        if (a instanceof String && b instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return Double.compare(number(a), number(b));
    }

    static String text(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Double) {
            double d = (Double) value;
            // Whole values under 1e15 print without a fraction, so the long cast stays exact: 5.0
            // gives "5", 2.5 gives "2.5", 1e16 gives "1.0E16". NaN fails the rint test and prints
            // "NaN".
            if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15) {
                return String.valueOf((long) d);
            }
            return String.valueOf(d);
        }
        return value.toString();
    }
}
