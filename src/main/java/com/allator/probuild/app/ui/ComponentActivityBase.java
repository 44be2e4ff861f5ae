/*
 * Adds one-time injection to UpdateCheckActivity subclasses. The constructor's listener calls
 * inject() once a Context is attached, and inject() casts this activity's component to
 * ChatListInjector and calls injectAuthActivity with this instance cast to AuthActivity.
 */
package com.allator.probuild.app.ui;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import app.ui.injection.ChatListInjector;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

abstract class ComponentActivityBase extends UpdateCheckActivity {
    private boolean injected = false;

    ComponentActivityBase() {
        super();
        registerContextListener();
    }

    private void registerContextListener() {
        // Injects this activity as soon as a Context is available.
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
            // The flag is set first, so repeated context callbacks cannot inject twice; the
            // instance must be an AuthActivity, or the cast throws ClassCastException.
            injected = true;
            ((ChatListInjector)((GeneratedComponentManager<?>)UnsafeCasts.unsafeCast(this)).generatedComponent()).injectAuthActivity((AuthActivity)UnsafeCasts.unsafeCast(this));
        }
    }
}
