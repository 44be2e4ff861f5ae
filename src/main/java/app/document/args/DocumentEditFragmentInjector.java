/*
 * Single void method receiving a DocumentEditFragment; it returns nothing to callers.
 */
package app.document.args;

import com.allator.probuild.app.documents.ui.DocumentEditFragment;

public interface DocumentEditFragmentInjector {

    void injectDocumentEditFragment(DocumentEditFragment documentEditFragment);
}
