/*
 * Static setter that stores a UserSessionManager into a DocumentEditFragment's users field; the
 * value, null included, is assigned unchecked.
 */
package app.document.args;

import com.allator.probuild.app.documents.ui.DocumentEditFragment;

import app.database.UserSessionManager;

public abstract class DocumentEditFragmentFieldInjector {
    public static void injectNavigation(DocumentEditFragment documentEditFragment,
                                        UserSessionManager navigation) {
        documentEditFragment.users = navigation;
    }
}
