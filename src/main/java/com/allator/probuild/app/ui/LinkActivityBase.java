/*
 * Injects LinkActivity's dependencies a single time. The listener registered during construction
 * calls inject() when a Context becomes available, and inject() gets this activity's component
 * through GeneratedComponentManager, casts it to LinkActivityInjector and calls injectLinkActivity
 * on this instance.
 */
package com.allator.probuild.app.ui;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import app.ui.injection.LinkActivityInjector;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class LinkActivityBase extends UpdateCheckActivity {
    private boolean injected = false;

    LinkActivityBase() {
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
        // This guard turns any second call into a no-op.
        if (!injected) {
            injected = true;
            ((LinkActivityInjector) ((GeneratedComponentManager<?>) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectLinkActivity((LinkActivity) UnsafeCasts.unsafeCast(this));
        }
    }
}
