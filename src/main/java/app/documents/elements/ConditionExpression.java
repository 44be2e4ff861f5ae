/*
 * Evaluates one condition expression for an element and reports each new result to a ValueCallback
 * under a condition key. The constructor parses the expression, binds its variables to answers
 * gathered from the session's children registry, and subscribes a ConditionListener for every
 * variable name. Registry events then fill or clear the answers map and trigger another
 * evaluation. Evaluation runs only once every variable has a loaded AnswerElement, and the
 * callback fires only when the string result differs from the previous one. Call unsubscribe when
 * the condition is dropped, so the registry stops calling the listener.
 */
package app.documents.elements;

import android.text.TextUtils;

import app.documents.sync.DocumentSession;

import expressions.Expression;
import expressions.ExpressionException;
import expressions.ExpressionParser;
import expressions.VariableResolver;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ready caches a passed dependency check; it is cleared when an answer is removed or on
 * unsubscribe, which makes allDependenciesReady scan again. lastValue stays null until the first
 * successful evaluation.
 */
public class ConditionExpression {    private static final Logger LOG = LoggerFactory.getLogger(ConditionExpression.class);    private final String key;    private boolean ready;    private String lastValue;    private final DocumentSession session;    private final String expression;    private final ValueCallback callback;    private final Expression parsedExpression;
    private final ConditionListener listener = new ConditionListener() {
        @Override
        public void onElementRemoved(Element element) {
            // remove element from map
            if (element instanceof AnswerElement) {
                final AnswerElement answerElement = (AnswerElement) element;
                answers.remove(answerElement.getElementKey());
                // Removing an answer resets ready, so evaluation waits until that element is
                // reported again. No callback fires on removal, so lastValue keeps the previous
                // result.
                ready = false;
            }
        }

        @Override
        public void onElementChanged(Element element, Object value) {
            // new/added?
            if (element instanceof AnswerElement) {
                final AnswerElement answerElement = (AnswerElement) element;
                // put overwrites any entry with the same key, so repeated change events keep one
                // answer per key, and each event triggers an evaluation attempt.
                answers.put(answerElement.getElementKey(), answerElement);
                updateValue();
            }
        }

    };

    /**
     * Maps an element key to its AnswerElement. It is filled only through the listener above,
     * which the registry calls for each watched variable.
     */
    private final Map answers = new HashMap();


    ConditionExpression(DocumentSession session, ValueCallback callback, String key, String expression) {
        this.session = session;
        this.callback = callback;
        this.key = normalizeKey(key);
        this.expression = expression;
        this.parsedExpression = ExpressionParser.parse(expression);
        parsedExpression.setResolver(new VariableResolver() {
            @Override
            public Object getValue(String identifier) throws ExpressionException {
                final AnswerElement answerElement = (AnswerElement) answers.get(identifier);
                // Reaching a variable with no answer makes evaluation fail with
                // ExpressionException, which updateValue logs. allDependenciesReady normally keeps
                // evaluation from getting here.
                if (answerElement == null)
                    throw new ExpressionException("Missing text question with key: " + identifier);

                final ElementAnswer elementAnswer = answerElement.getAnswer();
                Object result = elementAnswer.getValue();

                // String answers are wrapped in single quotes before the expression sees them, so
                // a text answer abc arrives as 'abc'. Other value types pass through unchanged.
                if (result instanceof String)
                    result = "'" + result + "'";

                return result;
            }
        });
        // subscribe
        for (String elementKey : (Set<String>) this.parsedExpression.getVariables()) {
            session.getChildrenRegistry().addListener(elementKey, listener);
        }

        // evaluate with no dependencies
        if (parsedExpression.getVariables().isEmpty()) {
            updateValue();
        }
    }

    private boolean allDependenciesReady() {
        // After one full pass succeeds, ready skips the scan until a removal or unsubscribe clears
        // it again.
        if (!ready) {
            for (String key : (Set<String>) parsedExpression.getVariables()) {
                if (!answers.containsKey(key) || !((AnswerElement) answers.get(key)).isLoaded()) {
                    return false;
                }
            }
            ready = true;
        }

        return true;
    }

    private void updateValue() {
        if (allDependenciesReady()) {
            try {
                final String value = parsedExpression.evaluate();
                // TextUtils.equals treats two nulls as equal, so the callback fires only on a real
                // change, such as 'true' to 'false', and never for a repeated identical result.
                if (!TextUtils.equals(lastValue, value)) {
                    lastValue = value;
                    callback.onValueChanged(key, value);
                }
            } catch (ExpressionException te) {
                LOG.warn("Failed to parse.", te);
            }
        }
    }

    private String normalizeKey(String key) {
        if ("visible".equals(key)) {
            return "visible";
        } else if ("answer".equals(key)) {
            return "answer";
        }
        return key;
    }

    public void unsubscribe() {
        // Clears ready and detaches the listener from every variable's registry entry. The answers
        // map is left as it is.
        ready = false;
        parsedExpression.release();
        for (String elementKey : (Set<String>) parsedExpression.getVariables()) {
            session.getChildrenRegistry().removeListener(elementKey, listener);
        }
    }

    public String getExpression() {
        return this.expression;
    }

    public boolean isTrue() {
        // Null before the first evaluation. Boolean.parseBoolean accepts only a case-insensitive
        // "true", so every other result counts as false.
        return this.lastValue != null && Boolean.parseBoolean(lastValue);
    }

    public static interface ValueCallback {
        void onValueChanged(String key, String value);
    }
}
