/*
 * Injects StoragePhotoPagerActivity once. A listener added in the constructor calls inject() when
 * the activity receives a Context, and inject() casts the component taken from this activity to
 * StoragePhotoPagerInjector and injects this instance as a StoragePhotoPagerActivity.
 */
package com.allator.probuild.app.ui;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import app.ui.injection.StoragePhotoPagerInjector;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class StoragePhotoPagerActivityBase extends AuthActivity {
    private boolean injected = false;

    StoragePhotoPagerActivityBase() {
        super();
        registerContextListener();
    }

    private void registerContextListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                inject();
            }
        });
    }

    @Override
    protected void inject() {
        if (!injected) {
            // The flag is set first, so repeated context callbacks cannot inject twice.
            injected = true;
            ((StoragePhotoPagerInjector) ((GeneratedComponentManager<?>) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectStoragePhotoPagerActivity((StoragePhotoPagerActivity) UnsafeCasts.unsafeCast(this));
        }
    }
}
