/*
 * Provides SubscriptionInfoActivity with one-time injection. Construction registers a
 * context-available listener that calls inject(), and inject() casts the activity's component to
 * SubscriptionInfoInjector and calls injectSubscriptionInfoActivity with this instance.
 */
package com.allator.probuild.app.ui;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import app.ui.injection.SubscriptionInfoInjector;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

abstract class SubscriptionInfoActivityBase extends AuthActivity {
    private boolean injected = false;

    SubscriptionInfoActivityBase() {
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
            // Checking and then setting the flag limits the component call to the first
            // invocation; the instance must be a SubscriptionInfoActivity, or the cast throws
            // ClassCastException.
            injected = true;
            ((SubscriptionInfoInjector) ((GeneratedComponentManager<?>) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectSubscriptionInfoActivity((SubscriptionInfoActivity) UnsafeCasts.unsafeCast(this));
        }
    }
}
