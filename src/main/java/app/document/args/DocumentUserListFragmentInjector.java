/*
 * Single void method receiving a DocumentUserListFragment, shaped like ProjectFragmentInjector.
 */
package app.document.args;

import com.allator.probuild.app.documents.ui.DocumentUserListFragment;

public interface DocumentUserListFragmentInjector {

    void injectDocumentUserListFragment(DocumentUserListFragment documentUserListFragment);
}
