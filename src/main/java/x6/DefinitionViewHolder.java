/*
 * Base class for form element holders in a RecyclerView. bind stores the element and listener,
 * then calls the subclass hooks in a fixed order: definition first, then the validation message,
 * then the answer when one exists. Subclasses report user input through performAction,
 * dispatchAction and notifyChanged, which reach the listener only while both an element and a
 * listener are set. unbind runs the subclass hook and then drops the listener, so a recycled
 * holder stops reporting until it is bound again.
 */
package x6;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allator.probuild.R;
import com.allator.probuild.app.data.documents.definitions.Definition;

import java.util.List;

import app.documents.elements.AnswerElement;
import app.documents.elements.ElementAnswer;
import app.ui.injection.BundleInjector;

public abstract class DefinitionViewHolder extends RecyclerView.ViewHolder {

    private final TextView errorView;

    private AnswerElement item;
    private BundleInjector listener;

    public final void bind(AnswerElement item, BundleInjector listener, List payloads) {
        this.item = item;
        this.listener = listener;
        // The definition is bound before the answer so subclasses can install adapters, input
        // types and listeners that answer binding depends on, such as the spinner's adapter before
        // setSelection.
        bindDefinition(item.getDefinition());
        showError(validationMessage(item.getRequiredState()));
        // With no answer bindItem is skipped, and views keep whatever text the previous bind gave
        // them.
        if (item.getAnswer() != null) {
            bindItem(item.getAnswer(), payloads);
        }
    }

    public void pause() {
        onPause();
    }

    public void resume() {
        onResume();
    }

    public void unbind() {
        onUnbind();
        // Only the listener is cleared; the element reference stays, so getItem still returns the
        // last bound element.
        this.listener = null;
    }

    private String validationMessage(String validation) {
        // Only the exact state "required" yields a message; any other value, null included,
        // returns null and hides the error.
        if (TextUtils.equals(validation, "required")) {
            return itemView.getContext().getString(R.string.field_is_required);
        }
        return null;
    }

    void notifyChanged(boolean f) {
        if (listener != null && item != null) {
            listener.onItemFocusChanged(item.getElementKey(), this, f);
        }
    }

    void clearError() {
        showError(null);
    }

    void performAction() {
        dispatchAction(null);
    }

    void dispatchAction(Bundle bundle) {
        if (listener != null && item != null) {
            // A null bundle is replaced by an empty one, so the listener always receives a
            // non-null Bundle.
            listener.onLineItemResult(item, bundle != null ? bundle : new Bundle());
        }
    }

    protected void onUnbind() {

    }

    protected void onResume() {

    }

    protected void onPause() {

    }

    public DefinitionViewHolder(View itemView) {
        super(itemView);

        this.errorView = itemView.findViewById(R.id.validationText);
    }

    protected abstract void bindItem(ElementAnswer item, List payloads);

    protected abstract void bindDefinition(Definition definition);

    protected void showError(String error) {
        errorView.setText(error);
        // A null error collapses the view with GONE; any non-null string, even an empty one, makes
        // it visible.
        errorView.setVisibility(error != null ? View.VISIBLE : View.GONE);
    }

    public AnswerElement getItem() {
        return item;
    }
}
