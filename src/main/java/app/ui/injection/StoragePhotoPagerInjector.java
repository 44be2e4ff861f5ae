/*
 * Single-method contract taking a StoragePhotoPagerActivity to inject.
 */
package app.ui.injection;

import com.allator.probuild.app.ui.StoragePhotoPagerActivity;

public interface StoragePhotoPagerInjector {
    void injectStoragePhotoPagerActivity(StoragePhotoPagerActivity storagePhotoPagerActivity);
}
