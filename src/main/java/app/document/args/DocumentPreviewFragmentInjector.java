/*
 * Single void method receiving a DocumentPreviewFragment, shaped like ProjectFragmentInjector.
 */
package app.document.args;

import com.allator.probuild.app.documents.ui.DocumentPreviewFragment;

public interface DocumentPreviewFragmentInjector {

    void injectDocumentPreviewFragment(DocumentPreviewFragment documentPreviewFragment);
}
