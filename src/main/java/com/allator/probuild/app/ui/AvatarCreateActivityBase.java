/*
 * Gives AuthActivity subclasses one-time field injection for AvatarCreateActivity. The constructor
 * registers a listener, and that listener calls inject() once a Context is attached. inject() then
 * gets the component from this activity as a GeneratedComponentManager, casts it to
 * AvatarCreateInjector and hands it this instance.
 */
package com.allator.probuild.app.ui;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import app.ui.injection.AvatarCreateInjector;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class AvatarCreateActivityBase extends AuthActivity {
    private boolean injected = false;

    AvatarCreateActivityBase() {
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
            // The flag is set before the component call, so a later inject() from any other
            // listener returns at once.
            injected = true;
            ((AvatarCreateInjector)((GeneratedComponentManager<?>)UnsafeCasts.unsafeCast(this)).generatedComponent()).injectAvatarCreateActivity((AvatarCreateActivity)UnsafeCasts.unsafeCast(this));
        }
    }
}
