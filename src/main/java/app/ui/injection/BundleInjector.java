package app.ui.injection;

import android.os.Bundle;

import app.documents.elements.AnswerElement;
import x6.DefinitionViewHolder;

/**
 * Told an element's action (with its extras) and a question row's focus change.
 */
public interface BundleInjector {
    public void onLineItemResult(final AnswerElement answerElement, final Bundle bundle);
    public void onItemFocusChanged(final String itemKey, final DefinitionViewHolder holder, final boolean hasBeenFocused);
}
