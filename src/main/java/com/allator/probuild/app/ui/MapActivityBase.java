/*
 * Performs MapActivity's field injection when the activity first gets a Context. The constructor's
 * listener calls inject(), and inject() casts the component obtained from this activity to
 * MapActivityInjector and calls injectMapActivity with this instance.
 */
package com.allator.probuild.app.ui;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import app.ui.injection.MapActivityInjector;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

abstract class MapActivityBase extends AuthActivity {
    private boolean injected = false;

    MapActivityBase() {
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
        // Only the first call reaches the component; later calls see the flag and do nothing.
        if (!injected) {
            injected = true;
            ((MapActivityInjector) ((GeneratedComponentManager<?>) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectMapActivity((MapActivity) UnsafeCasts.unsafeCast(this));
        }
    }
}
