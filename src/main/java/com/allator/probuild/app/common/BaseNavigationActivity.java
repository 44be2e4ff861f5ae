/*
 * Injects a navigation activity through Hilt: the constructor registers a listener that calls
 * inject once the activity's context becomes available, and inject casts this to a
 * GeneratedComponentManager, takes its NavigationComponent and injects the instance as a
 * NavigationActivity.
 */
package com.allator.probuild.app.common;

import android.content.Context;

import com.allator.probuild.app.ui.AuthActivity;

import androidx.activity.contextaware.OnContextAvailableListener;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

import navigationinjectors.NavigationComponent;

public abstract class BaseNavigationActivity extends AuthActivity {
    /**
     * Keeps inject to a single run even if it is reached again from the listener or another
     * caller.
     */
    private boolean injectionDone = false;

    BaseNavigationActivity() {
        super();
        // Registered in the constructor so the listener is in place before the context becomes
        // available.
        registerContextListener();
    }
    private void registerContextListener() {
        addOnContextAvailableListener(
                new OnContextAvailableListener() {
                    @Override
                    public void onContextAvailable(Context context) {
                        inject();
                    }
                });
    }
    @Override
    protected void inject() {
        if (!injectionDone) {
            injectionDone = true;
            final GeneratedComponentManager componentManager = UnsafeCasts.unsafeCast(this);
            NavigationComponent component = (NavigationComponent) componentManager.generatedComponent();
            // The unchecked cast requires this instance to actually be a NavigationActivity at
            // runtime.
            NavigationActivity activity = UnsafeCasts.unsafeCast(this);
            component.inject(activity);
        }
    }
}
