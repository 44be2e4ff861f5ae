/*
 * Binds a boolean element to a labeled switch. Toggling writes the checked state straight into the
 * bound element, while binding sets the displayed state from the answer with the listener
 * detached. The label text comes from the definition's configuration.
 */
package x6;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import com.allator.probuild.R;
import com.allator.probuild.app.data.documents.definitions.Definition;

import java.util.List;

import app.documents.elements.ElementAnswer;
import w6.ViewHolderFactory;

public class SwitchViewHolder extends DefinitionViewHolder implements CompoundButton.OnCheckedChangeListener {

    public static ViewHolderFactory createFactory() {
        return new ViewHolderFactory(R.layout.form_element, R.id.block, R.layout.form_element_switch) {
            @Override
            protected DefinitionViewHolder createViewHolder(ViewGroup parent, ViewGroup viewGroup) {
                return new SwitchViewHolder(viewGroup);
            }
        };
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // Every toggle stores the new state at once; there is no separate confirm step.
        getItem().applyAnswer(checked);
    }

    private final SwitchCompat switchView;

    @Override
    protected void bindItem(ElementAnswer item, List payloads) {
        // hasValue is checked first so getBoolean is only read when a value exists.
        Boolean val = item.hasValue() ? item.getBoolean() : null;
        // Missing or null values show as unchecked. The listener is detached while the state is
        // set, so displaying the element does not write to it.
        switchView.setOnCheckedChangeListener(null);
        // The null check comes before unboxing, so a null Boolean never throws here.
        switchView.setChecked(val != null && val);
        switchView.setOnCheckedChangeListener(this);
    }

    @Override
    protected void bindDefinition(Definition definition) {
        switchView.setText(definition.getConfiguration().getLabel());
    }

    private SwitchViewHolder(View itemView) {
        super(itemView);

        switchView = itemView.findViewById(R.id.option);
        // Registered in the constructor too, so toggles are reported even before the first
        // bindItem re-attaches it.
        switchView.setOnCheckedChangeListener(this);
    }
}
