/*
 * Keeps this element's answer equal to the sum of one field across the rows of a repeat element,
 * both named by the configuration. The repeat element is learned from change events from the
 * children registry. Row additions, removals and moves, and changes to the summed field, schedule
 * one recalculation on the handler, which writes the total through applyAnswer.
 */
package app.documents.elements;

import android.os.Handler;
import android.text.TextUtils;

import app.form.changes.ElementChange;
import app.form.changes.RowChange;

import com.allator.probuild.app.model.documents.elements.ElementDefinition;

import app.documents.sync.DocumentSession;

import java.util.List;

/**
 * Expects a repeat element. It sums a field in the repeat element.
 */
public class SumElement extends AnswerElement {
    private final String repeatKey;
    /**
     * Bound to the constructing thread's looper, so recalculation runs there after the current
     * events.
     */
    private final Handler handler = new Handler();
    private RepeatElement repeatElement;
    /**
     * Merges row events that arrive before the posted task runs into one recalculation.
     */
    private boolean recalcPending;
    private final ConditionListener repeatListener = new ConditionListener() {
        @Override
        public void onElementRemoved(Element element) {
            repeatElement = null;
        }

        @Override
        public void onElementChanged(Element element, Object change) {
            repeatElement = (RepeatElement) element;

            if (change instanceof RowChange) {
                RowChange rowChange = (RowChange) change;
                if (rowChange.getAction() != RowChange.RowAction.Changed)
                    scheduleRecalc();
                else if (rowChange.getPayload() instanceof ElementChange)
                    if (TextUtils.equals(((ElementChange) rowChange.getPayload()).getAnswer(), getDefinition().getConfiguration().getOperationElementKey()))
                        scheduleRecalc();
            }
        }
    };

    SumElement(DocumentSession documentSession, ElementDefinition elementDefinition) {
        super(documentSession, elementDefinition);
        repeatKey = elementDefinition.getDefinition().getConfiguration().getRepeatElementKey();

        if (repeatKey != null)
            documentSession.getChildrenRegistry().addListener(repeatKey, repeatListener);
    }

    private void scheduleRecalc() {
        if (isLoaded() && repeatElement != null && !recalcPending) {
            recalcPending = true;
            handler.post(() -> recalculate());
        }
    }

    /**
     * Missing or non-numeric field values count as 0: rows holding 2.5, nothing and "4" sum to
     * 6.5. applyAnswer saves only when the total differs.
     */
    private void recalculate() {
        recalcPending = false;
        List<AnswerElement> repeatFields = repeatElement.getFieldValues(getDefinition().getConfiguration().getOperationElementKey());
        if (repeatFields != null) {
            double sum = 0.0;
            for (AnswerElement element : repeatFields) {
                Double sumValue = element.getAnswer().getDecimal();
                sum += (sumValue != null ? sumValue : 0.0);
            }

            applyAnswer(sum);
        }
    }

    @Override
    public void detach() {
        super.detach();
        if (repeatKey != null)
            getSession().getChildrenRegistry().removeListener(repeatKey, repeatListener);
    }

    @Override
    protected void onLoaded() {
        super.onLoaded();
        scheduleRecalc();
    }
}
