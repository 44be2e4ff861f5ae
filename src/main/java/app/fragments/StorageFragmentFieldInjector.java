/*
 * Static setters that fill PhotoViewerFragment's package-access fields with its storage manager,
 * Coil image loader and session manager.
 */
package app.fragments;

import com.allator.probuild.barestorage.BareStorageManager;

import app.database.UserSessionManager;
import coil.ImageLoader;

public abstract class StorageFragmentFieldInjector {
    public static void setStorage(PhotoViewerFragment instance,
                                  BareStorageManager iStorageManager) {
        instance.bareStorage = iStorageManager;
    }

    /**
     * Assigns the given Coil ImageLoader to the fragment's imageLoader field.
     */
    public static void setPollCache(PhotoViewerFragment instance,
                                    ImageLoader mainCache) {
        instance.imageLoader = mainCache;
    }

    /**
     * Puts the UserSessionManager into the fragment's field named navigator.
     */
    public static void setAppComponent(PhotoViewerFragment instance,
                                       UserSessionManager appComponent) {
        instance.navigator = appComponent;
    }
}
