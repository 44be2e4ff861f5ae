/*
 * Injects PollActivity's fields once per instance. The listener registered during construction
 * calls inject() when a Context arrives, and inject() casts the activity's component to
 * PollActivityInjector and passes this, cast to PollActivity.
 */
package com.allator.probuild.app.ui;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import app.ui.injection.PollActivityInjector;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

abstract class PollActivityBase extends AuthActivity {
    private boolean injected = false;

    PollActivityBase() {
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
            // The flag is set before injecting, so every later call returns immediately.
            injected = true;
            ((PollActivityInjector) ((GeneratedComponentManager<?>) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectPollActivity((PollActivity) UnsafeCasts.unsafeCast(this));
        }
    }
}
