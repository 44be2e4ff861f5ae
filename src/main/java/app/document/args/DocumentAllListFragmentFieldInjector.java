/*
 * Static setter that writes the given ImageLoader straight into a DocumentAllListFragment's
 * imageLoader field, keeping no state and checking nothing.
 */
package app.document.args;

import coil.ImageLoader;

import com.allator.probuild.app.documents.ui.DocumentAllListFragment;

public abstract class DocumentAllListFragmentFieldInjector {
    public static void injectAppServices(DocumentAllListFragment documentAllListFragment,
                                         ImageLoader appServices) {
        documentAllListFragment.imageLoader = appServices;
    }
}
