/*
 * Roots the activity chain in one lazily built ActivityComponentManager, which
 * generatedComponent() reaches through getComponentManager(). The constructor registers a listener
 * that calls the overridable inject(), so the most-derived override runs once a Context is
 * attached. onCreate then takes the SavedStateHandleHolder from the manager, and onDestroy clears
 * it.
 */
package com.allator.probuild.app.ui;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import app.ui.injection.ActivityInjector;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

abstract class ComponentManagedActivity extends AppCompatActivity
        implements GeneratedComponentManager<Object> {

    /**
     * Volatile, so the unlocked first check in getComponentManager never sees a half-built
     * manager.
     */
    private volatile ActivityComponentManager cachedComponentManager;
    /**
     * Lock for creating the manager, so two threads that both pass the first null check still
     * build just one.
     */
    private final Object componentManagerLock = new Object();
    /**
     * Holds the SavedStateHandleHolder taken from the manager; it is null until onCreate and stays
     * null when the Application is not a GeneratedComponentManager.
     */
    private SavedStateHandleHolder componentManager;
    private boolean injected = false;

    ComponentManagedActivity() {
        super();
        registerContextListener();
    }

    private void registerContextListener() {
        // Injects this activity as soon as a Context is available.
        addOnContextAvailableListener(
                new OnContextAvailableListener() {
                    @Override
                    public void onContextAvailable(Context context) {
                        inject();
                    }
                });
    }

    private void initComponentManager() {
        // Only runs when the Application implements GeneratedComponentManager. Otherwise componentManager stays null,
        // and onDestroy allows for that.
        if (getApplication() instanceof GeneratedComponentManager) {
            componentManager = getComponentManager().getSavedStateHandleHolder();
            if (componentManager.isInvalid()) {
                componentManager.setExtras(getDefaultViewModelCreationExtras());
            }
        }
    }

    public final ActivityComponentManager getComponentManager() {
        if (cachedComponentManager == null) {
            synchronized (componentManagerLock) {
                // The second null check, made under the lock, stops a thread that was waiting from
                // replacing a manager that another thread just built.
                if (cachedComponentManager == null) {
                    cachedComponentManager = createComponentManager();
                }
            }
        }
        return cachedComponentManager;
    }

    /**
     * Creates the component manager.
     */
    protected ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    protected void inject() {
        if (!injected) {
            // Injects this as an UpdateCheckActivity through ActivityInjector; a subclass that
            // overrides inject() replaces this call.
            injected = true;
            ((ActivityInjector) generatedComponent()).injectUpdateCheckActivity((UpdateCheckActivity) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getActivityFactory(
                this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, where the context listeners, and so inject(), have already
        // run.
        initComponentManager();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The holder is null when initComponentManager skipped it, so clear() runs only when one
        // was actually taken.
        if (componentManager != null) {
            componentManager.clear();
        }
    }

}
