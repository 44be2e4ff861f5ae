/*
 * Gives SubscriptionPaywallActivity one-time injection. The constructor adds a listener that calls
 * inject() once a Context is attached, and inject() casts this activity's component to
 * SubscriptionPaywallInjector and passes this instance as a SubscriptionPaywallActivity.
 */
package com.allator.probuild.app.ui;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import app.ui.injection.SubscriptionPaywallInjector;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class SubscriptionPaywallActivityBase extends AuthActivity {
    private boolean injected = false;

    SubscriptionPaywallActivityBase() {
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
            // The flag is set before the component call, so a second invocation from any listener
            // returns without injecting again.
            injected = true;
            ((SubscriptionPaywallInjector) ((GeneratedComponentManager<?>) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectSubscriptionPaywallActivity((SubscriptionPaywallActivity) UnsafeCasts.unsafeCast(this));
        }
    }
}
