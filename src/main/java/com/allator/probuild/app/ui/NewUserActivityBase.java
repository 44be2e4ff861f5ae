/*
 * Hooks NewUserActivity into dependency injection on an UpdateCheckActivity base. The listener
 * added at construction calls inject() once a Context exists, and inject() casts this activity's
 * component to NewUserActivityInjector and calls injectNewUserActivity with this instance.
 */
package com.allator.probuild.app.ui;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import app.ui.injection.NewUserActivityInjector;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

abstract class NewUserActivityBase extends UpdateCheckActivity {
    private boolean injected = false;

    NewUserActivityBase() {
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
            // Makes injection happen at most once, however many times inject() is called.
            injected = true;
            ((NewUserActivityInjector) ((GeneratedComponentManager<?>) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectNewUserActivity((NewUserActivity) UnsafeCasts.unsafeCast(this));
        }
    }
}
