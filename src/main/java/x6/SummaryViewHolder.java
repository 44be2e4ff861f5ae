/*
 * Read-only row showing a label and a formatted value. The label comes from the definition, and
 * the value text from the answer's formatValue given the definition's unit, looked up through
 * getItem because bindItem receives only the answer.
 */
package x6;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allator.probuild.R;
import com.allator.probuild.app.data.documents.definitions.Definition;

import java.util.List;

import app.documents.elements.ElementAnswer;
import w6.ViewHolderFactory;

public class SummaryViewHolder extends DefinitionViewHolder {

    public static ViewHolderFactory createFactory() {
        return new ViewHolderFactory(R.layout.form_element, R.id.block, R.layout.form_element_summary) {
            @Override
            protected DefinitionViewHolder createViewHolder(ViewGroup parent, ViewGroup viewGroup) {
                return new SummaryViewHolder(viewGroup);
            }
        };
    }

    private final TextView labelView, valueView;

    @Override
    protected void bindItem(ElementAnswer item, List payloads) {
        // getItem is set by bind before bindItem runs, so this definition is the same one passed
        // to bindDefinition just before.
        valueView.setText(item.formatValue(getItem().getDefinition().getConfiguration().getProperties().getUnit()));
    }

    @Override
    protected void bindDefinition(Definition definition) {
        // Refreshed on every bind because recycled holders may show a different element.
        labelView.setText(definition.getConfiguration().getLabel());
    }

    private SummaryViewHolder(View itemView) {
        super(itemView);

        labelView = itemView.findViewById(R.id.label);
        valueView = itemView.findViewById(R.id.value);
    }
}
