package expressions;

/**
 * Gives the value of a variable named in an expression. A string value comes back quoted ('abc');
 * numbers and booleans as they are.
 */
public interface VariableResolver {
    Object getValue(String identifier) throws ExpressionException;
}
