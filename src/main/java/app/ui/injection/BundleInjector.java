package app.ui.injection;

import android.os.Bundle;

import app.documents.elements.AnswerElement;
import x6.DefinitionViewHolder;

/**
 * Restores an AnswerElement from a Bundle and binds holders by element type.
 */
public interface BundleInjector {
    public void restoreState(final AnswerElement answerElement, final Bundle bundle);
    public void bindHolder(final String elementType, final DefinitionViewHolder holder, final boolean valid);
}
