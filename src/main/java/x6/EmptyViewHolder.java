/*
 * Placeholder holder for elements with nothing to show or edit: it inflates the empty body layout
 * into the shared element frame and leaves both binding hooks empty, so binding only updates the
 * base class's validation message.
 */
package x6;

import com.allator.probuild.R;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.allator.probuild.app.data.documents.definitions.Definition;

import java.util.List;

import app.documents.elements.ElementAnswer;
import w6.ViewHolderFactory;

public class EmptyViewHolder extends DefinitionViewHolder {

    public static ViewHolderFactory createFactory() {
        return new ViewHolderFactory(R.layout.form_element, R.id.block, R.layout.form_element_empty) {
            @Override
            protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent, ViewGroup viewGroup) {
                return new EmptyViewHolder(viewGroup);
            }
        };
    }

    @Override
    protected void bindItem(ElementAnswer item, List payloads) {

    }

    @Override
    protected void bindDefinition(Definition definition) {

    }

    private EmptyViewHolder(View itemView) {
        super(itemView);
    }
}
