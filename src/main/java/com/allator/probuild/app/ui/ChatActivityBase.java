/*
 * Wires ChatActivity into its component once. A listener added in the constructor runs inject()
 * when the activity gets a Context, and inject() casts this activity's component to
 * ChatActivityInjector and passes this instance, cast to ChatActivity, to injectChatActivity.
 */
package com.allator.probuild.app.ui;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import app.ui.injection.ChatActivityInjector;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

abstract class ChatActivityBase extends AuthActivity {
    private boolean injected = false;

    ChatActivityBase() {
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
        // This guard keeps repeated context callbacks from injecting a second time.
        if (!injected) {
            injected = true;
            ((ChatActivityInjector) ((GeneratedComponentManager<?>) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectChatActivity((ChatActivity) UnsafeCasts.unsafeCast(this));
        }
    }
}
