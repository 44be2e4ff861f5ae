package expressions;

/**
 * An expression that cannot be parsed or evaluated: a syntax error, an unknown variable, or an
 * operation on values that do not support it.
 */
public class ExpressionException extends Exception {

    public ExpressionException(String message) {
        super(message);
    }
}
