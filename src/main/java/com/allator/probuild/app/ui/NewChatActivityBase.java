/*
 * Runs NewChatActivity's injection once. A listener registered in the constructor calls inject()
 * as soon as a Context is attached, and inject() casts the activity's component to
 * NewChatActivityInjector and injects this, which must be a NewChatActivity for the cast to
 * succeed.
 */
package com.allator.probuild.app.ui;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import app.ui.injection.NewChatActivityInjector;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class NewChatActivityBase extends AuthActivity {
    private boolean injected = false;

    NewChatActivityBase() {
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
            // The flag is set first, so repeat callbacks skip injection.
            injected = true;
            ((NewChatActivityInjector) ((GeneratedComponentManager<?>) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectNewChatActivity((NewChatActivity) UnsafeCasts.unsafeCast(this));
        }
    }
}
