/*
 * Single void method receiving a DocumentAllListFragment, in the same shape as
 * ProjectFragmentInjector.
 */
package app.document.args;

import com.allator.probuild.app.documents.ui.DocumentAllListFragment;

public interface DocumentAllListFragmentInjector {

    void injectDocumentAllListFragment(DocumentAllListFragment documentAllListFragment);
}
