/*
 * Lets the user pick an element's answer from a dropdown of the definition's ordered options. Each
 * bind replaces the spinner's adapter with a fresh OptionSpinnerAdapter built from the definition,
 * then selects the position that adapter finds for the current answer. Selection events write the
 * chosen option's value straight into the bound element, or null when the chosen row has no
 * option. The configuration label, when present, becomes the adapter's empty hint.
 */
package x6;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.allator.probuild.R;
import com.allator.probuild.app.data.documents.definitions.Definition;
import com.allator.probuild.app.data.documents.definitions.Option;

import java.util.List;

import app.documents.elements.ElementAnswer;
import app.ui.adapters.OptionSpinnerAdapter;
import w6.ViewHolderFactory;

public class SpinnerViewHolder extends DefinitionViewHolder implements android.widget.AdapterView.OnItemSelectedListener {

    public static ViewHolderFactory createFactory() {
        return new ViewHolderFactory(R.layout.form_element, R.id.block, R.layout.form_element_spinner) {
            @Override
            protected DefinitionViewHolder createViewHolder(ViewGroup parent, ViewGroup viewGroup) {
                return new SpinnerViewHolder(viewGroup);
            }
        };
    }

    private final Spinner spinner;

    private OptionSpinnerAdapter adapter() {
        // The cast holds because bindDefinition installs only OptionSpinnerAdapter instances.
        return (OptionSpinnerAdapter) spinner.getAdapter();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        Option option = adapter().getItem(position);
        // A row without an option applies a null answer, clearing the element's value.
        getItem().applyAnswer(option != null ? option.getValue() : null);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    protected void bindItem(ElementAnswer item, List payloads) {
        // The selection listener stays attached here, unlike the switch holder which detaches its
        // listener while setting state.
        spinner.setSelection(adapter().findSelectedPosition(item));
    }

    @Override
    protected void bindDefinition(Definition definition) {
        OptionSpinnerAdapter adapter = new OptionSpinnerAdapter(itemView.getContext(), definition.getConfiguration().getOrderedOptions());
        // Without a label the adapter keeps its default empty hint.
        if (definition.getConfiguration().getLabel() != null) {
            adapter.setEmptyHint(definition.getConfiguration().getLabel());
        }
        spinner.setAdapter(adapter);
    }

    private SpinnerViewHolder(View itemView) {
        super(itemView);

        spinner = itemView.findViewById(R.id.dropdown);
        spinner.setOnItemSelectedListener(this);
    }
}
