/*
 * Turns formula text into an Expression tree by recursive descent. tokenize first splits the text,
 * then one method per precedence level, from or down to primary, consumes the tokens through the
 * shared pos cursor. Each level wraps its operands in Node lambdas that run later, at evaluation.
 * Variable names are collected while parsing. Any ExpressionException from tokenizing, parsing or
 * leftover tokens is caught in parse and stored in the returned Expression, so parse itself never
 * throws it. An instance serves one text, since pos and the variable list are never reset.
 */
package expressions;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses the condition and formula text of form elements: numbers, quoted strings, true/false/null,
 * variables (element keys), parentheses, + - * / %, comparisons (== = != <> < <= > >=) and
 * boolean operators (&& and, || or, ! not). A text that does not parse gives an Expression whose
 * evaluate throws the syntax error.
 */
public final class ExpressionParser {

    private final List<String> tokens;
    private final List<String> variables = new ArrayList<>();
    /**
     * Index of the next unread token; accept and parsePrimary advance it.
     */
    private int pos;

    private ExpressionParser(List<String> tokens) {
        this.tokens = tokens;
    }

    public static Expression parse(String text) {
        try {
            // Null text parses as empty, which ends in the "Unexpected end of expression" syntax
            // error.
            ExpressionParser parser = new ExpressionParser(tokenize(text == null ? "" : text));
            Expression.Node root = parser.parseOr();
            // Rejects tokens the grammar left over, e.g. "a b" parses a and then stops at b.
            if (parser.pos < parser.tokens.size()) {
                throw new ExpressionException("Unexpected '" + parser.tokens.get(parser.pos) + "' in: " + text);
            }
            return new Expression(root, parser.variables, null);
        } catch (ExpressionException e) {
            // The message becomes the stored syntax error, with no root and no variables.
            return new Expression(null, new ArrayList<>(), e.getMessage());
        }
    }

    private static List<String> tokenize(String text) throws ExpressionException {
        List<String> result = new ArrayList<>();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '\'' || c == '"') {
                // A string ends at the next quote of the same kind, with no escapes, so 'a"b' is
                // one string. Both kinds are stored with single quotes.
                int end = text.indexOf(c, i + 1);
                if (end < 0) {
                    throw new ExpressionException("Unterminated string in: " + text);
                }
                // Kept with its quotes, so it is told apart from a variable.
                result.add("'" + text.substring(i + 1, end) + "'");
                i = end + 1;
            } else if (Character.isDigit(c) || (c == '.' && i + 1 < text.length() && Character.isDigit(text.charAt(i + 1)))) {
                int start = i;
                while (i < text.length() && (Character.isDigit(text.charAt(i)) || text.charAt(i) == '.')) {
                    i++;
                }
                result.add(text.substring(start, i));
            } else if (Character.isLetter(c) || c == '_' || c == '$') {
                int start = i;
                while (i < text.length() && (Character.isLetterOrDigit(text.charAt(i)) || text.charAt(i) == '_'
                        || text.charAt(i) == '$' || text.charAt(i) == '.')) {
                    i++;
                }
                result.add(text.substring(start, i));
            } else {
                // Two-character operators are tried first so "<=" is not split into "<" and "=".
                String two = i + 1 < text.length() ? text.substring(i, i + 2) : "";
                if (two.equals("&&") || two.equals("||") || two.equals("==") || two.equals("!=")
                        || two.equals("<=") || two.equals(">=") || two.equals("<>")) {
                    result.add(two);
                    i += 2;
                } else if ("+-*/%()<>!=".indexOf(c) >= 0) {
                    result.add(String.valueOf(c));
                    i++;
                } else {
                    // Anything else, such as a lone '&' or '#', is a syntax error.
                    throw new ExpressionException("Unexpected character '" + c + "' in: " + text);
                }
            }
        }
        return result;
    }

    /**
     * Matching ignores case, so AND, Or and NOT work as keywords. The token is consumed only on a
     * match.
     */
    private boolean accept(String... options) {
        if (pos < tokens.size()) {
            for (String option : options) {
                if (tokens.get(pos).equalsIgnoreCase(option)) {
                    pos++;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The token accept just consumed, read to learn which of several operators matched.
     */
    private String previous() {
        return tokens.get(pos - 1);
    }

    /**
     * Lowest precedence, left-associative. Java's || skips the right side, and so its variable
     * reads, when the left is truthy. The result is a Boolean.
     */
    private Expression.Node parseOr() throws ExpressionException {
        Expression.Node left = parseAnd();
        while (accept("||", "or")) {
            // Copied into l and r because the lambda needs effectively final locals while left is
            // reassigned.
            Expression.Node l = left, r = parseAnd();
            left = scope -> Expression.truth(l.eval(scope)) || Expression.truth(r.eval(scope));
        }
        return left;
    }

    /**
     * Binds tighter than or, so "a or b and c" is a or (b and c).
     */
    private Expression.Node parseAnd() throws ExpressionException {
        Expression.Node left = parseEquality();
        while (accept("&&", "and")) {
            Expression.Node l = left, r = parseEquality();
            left = scope -> Expression.truth(l.eval(scope)) && Expression.truth(r.eval(scope));
        }
        return left;
    }

    private Expression.Node parseEquality() throws ExpressionException {
        Expression.Node left = parseComparison();
        // "=" and "==" mean equal, while "!=" and "<>" negate. Equality sits below comparison, so
        // "a < b == true" is (a < b) == true.
        while (accept("==", "=", "!=", "<>")) {
            boolean equal = previous().equals("==") || previous().equals("=");
            Expression.Node l = left, r = parseComparison();
            left = scope -> Expression.same(l.eval(scope), r.eval(scope)) == equal;
        }
        return left;
    }

    private Expression.Node parseComparison() throws ExpressionException {
        Expression.Node left = parseAdditive();
        // Operands of mixed type compare as numbers, so 10 < 9 is false while '10' < '9' is true.
        while (accept("<", "<=", ">", ">=")) {
            String op = previous();
            Expression.Node l = left, r = parseAdditive();
            left = scope -> {
                int cmp = Expression.compare(l.eval(scope), r.eval(scope));
                switch (op) {
                    case "<": return cmp < 0;
                    case "<=": return cmp <= 0;
                    case ">": return cmp > 0;
                    // Only ">=" can reach the default, since just four operators are accepted.
                    default: return cmp >= 0;
                }
            };
        }
        return left;
    }

    private Expression.Node parseAdditive() throws ExpressionException {
        Expression.Node left = parseMultiplicative();
        while (accept("+", "-")) {
            boolean plus = previous().equals("+");
            Expression.Node l = left, r = parseMultiplicative();
            left = scope -> {
                Object a = l.eval(scope), b = r.eval(scope);
                // A string on either side of + concatenates through text, e.g. 'Total: ' + 5 gives
                // "Total: 5". Minus is always numeric, so '5' - 2 gives 3.
                if (plus && (a instanceof String || b instanceof String)) {
                    return Expression.text(a) + Expression.text(b);
                }
                return plus ? Expression.number(a) + Expression.number(b) : Expression.number(a) - Expression.number(b);
            };
        }
        return left;
    }

    private Expression.Node parseMultiplicative() throws ExpressionException {
        Expression.Node left = parseUnary();
        while (accept("*", "/", "%")) {
            String op = previous();
            Expression.Node l = left, r = parseUnary();
            left = scope -> {
                double a = Expression.number(l.eval(scope)), b = Expression.number(r.eval(scope));
                switch (op) {
                    case "*": return a * b;
                    // Double rules apply: 1 / 0 is Infinity and 0 / 0 is NaN, with no exception.
                    // The % operator keeps the dividend's sign, so -7 % 3 is -1.
                    case "/": return a / b;
                    default: return a % b;
                }
            };
        }
        return left;
    }

    private Expression.Node parseUnary() throws ExpressionException {
        // Recursion nests prefixes like "not not a" or "- -a", and binds tighter than any binary
        // operator, so "-a * b" is (-a) * b and "!a == b" is (!a) == b.
        if (accept("!", "not")) {
            Expression.Node operand = parseUnary();
            return scope -> !Expression.truth(operand.eval(scope));
        }
        if (accept("-")) {
            Expression.Node operand = parseUnary();
            return scope -> -Expression.number(operand.eval(scope));
        }
        return parsePrimary();
    }

    private Expression.Node parsePrimary() throws ExpressionException {
        if (pos >= tokens.size()) {
            throw new ExpressionException("Unexpected end of expression");
        }
        String token = tokens.get(pos++);
        if (token.equals("(")) {
            // Parentheses restart at the lowest precedence, then demand the closing token.
            Expression.Node inner = parseOr();
            if (!accept(")")) {
                throw new ExpressionException("Missing ')'");
            }
            return inner;
        }
        if (token.startsWith("'")) {
            String value = token.substring(1, token.length() - 1);
            return scope -> value;
        }
        // A malformed run of digits and dots, such as "1.2.3", fails here.
        if (Character.isDigit(token.charAt(0)) || token.charAt(0) == '.') {
            try {
                double value = Double.parseDouble(token);
                return scope -> value;
            } catch (NumberFormatException e) {
                throw new ExpressionException("Bad number '" + token + "'");
            }
        }
        // Checked before names, case-insensitively, so true, false and null can never be
        // variables.
        if (token.equalsIgnoreCase("true") || token.equalsIgnoreCase("false")) {
            boolean value = Boolean.parseBoolean(token.toLowerCase());
            return scope -> value;
        }
        if (token.equalsIgnoreCase("null")) {
            return scope -> null;
        }
        // Each name is recorded once, in first-appearance order. Its value is read only at
        // evaluation, through scope.variable.
        if (Character.isLetter(token.charAt(0)) || token.charAt(0) == '_' || token.charAt(0) == '$') {
            if (!variables.contains(token)) {
                variables.add(token);
            }
            return scope -> scope.variable(token);
        }
        // Reached by an operator where an operand belongs, e.g. "a + * b" or a stray ")".
        throw new ExpressionException("Unexpected '" + token + "'");
    }
}
