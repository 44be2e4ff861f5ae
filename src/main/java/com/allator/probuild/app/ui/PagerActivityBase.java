/*
 * Injects DateRangePagerActivity subclasses once. The constructor's listener calls inject() when a
 * Context is attached, and inject() casts this activity's component to ViewInjector and calls
 * injectDateRangePagerActivity with this instance.
 */
package com.allator.probuild.app.ui;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import app.ui.injection.ViewInjector;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

abstract class PagerActivityBase extends AuthActivity {
    private boolean injected = false;

    PagerActivityBase() {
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
            // A subclass that overrides inject() replaces this call entirely; the flag guards only
            // this class's own injection.
            injected = true;
            ((ViewInjector)((GeneratedComponentManager<?>)UnsafeCasts.unsafeCast(this)).generatedComponent()).injectDateRangePagerActivity((DateRangePagerActivity) UnsafeCasts.unsafeCast(this));
        }
    }
}
