/*
 * Static setters that fill four fields of a DocumentPreviewFragment: imageLoader, notifications,
 * users and webResourceLoader. Each setter writes one field only, so a fully set fragment needs
 * all four calls. Since none reads another's field, they can run in any order.
 */
package app.document.args;

import coil.ImageLoader;

import com.allator.probuild.app.documents.ui.DocumentPreviewFragment;

import app.database.UserSessionManager;
import app.chat.data.NotificationChannels;
import app.documents.viewmodel.WebAssetHandler;

public abstract class DocumentPreviewFragmentFieldInjector {
    public static void injectAppServices(DocumentPreviewFragment documentPreviewFragment,
                                         ImageLoader appServices) {
        documentPreviewFragment.imageLoader = appServices;
    }

    /**
     * The NotificationChannels passed as session lands in the notifications field.
     */
    public static void injectSession(DocumentPreviewFragment documentPreviewFragment,
                                     NotificationChannels session) {
        documentPreviewFragment.notifications = session;
    }

    public static void injectNavigation(DocumentPreviewFragment documentPreviewFragment,
                                        UserSessionManager navigation) {
        documentPreviewFragment.users = navigation;
    }

    /**
     * The WebAssetHandler passed as eventBus ends up in webResourceLoader.
     */
    public static void injectEventBus(DocumentPreviewFragment documentPreviewFragment,
                                      WebAssetHandler eventBus) {
        documentPreviewFragment.webResourceLoader = eventBus;
    }
}
