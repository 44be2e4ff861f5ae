package com.allator.probuild.app.common;

import android.content.Context;

import com.allator.probuild.app.ui.AuthActivity;

import contextaware.OnContextAvailableListener;

import injection.ComponentProvider;
import injection.GeneratedComponentManager;

import navigationinjectors.NavigationComponent;

/**
 * Activity base that injects itself through NavigationComponent.
 */
public abstract class BaseNavigationActivity extends AuthActivity {
    private boolean injectionDone = false;

    BaseNavigationActivity() {
        super();
        // Registered in the constructor, so injection runs once a context becomes available.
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
        // inject is reachable both from the listener and as an override, so the flag keeps it to
        // one run.
        if (!injectionDone) {
            injectionDone = true;
            final GeneratedComponentManager componentManager = ComponentProvider.unwrap(this);
            NavigationComponent component = (NavigationComponent) componentManager.generatedComponent();
            // The same unwrap call serves both as the component manager and as the activity to
            // inject.
            NavigationActivity activity = ComponentProvider.unwrap(this);
            component.inject(activity);
        }
    }
}
