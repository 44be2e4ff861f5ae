/*
 * Static setter that writes the given ImageLoader into a DocumentUserListFragment's imageLoader
 * field, with no null check and no state of its own.
 */
package app.document.args;

import coil.ImageLoader;

import com.allator.probuild.app.documents.ui.DocumentUserListFragment;

public abstract class DocumentUserListFragmentFieldInjector {
    public static void injectAppServices(DocumentUserListFragment documentUserListFragment,
                                         ImageLoader appServices) {
        documentUserListFragment.imageLoader = appServices;
    }
}
