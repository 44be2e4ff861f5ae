/*
 * Injects a FirebaseMessagingService subclass through its component's
 * GoogleMessagingService_GeneratedInjector during onCreate, before the Firebase base setup, so
 * fields used in message callbacks are populated. The component manager is built lazily under a
 * lock on first access and reused for generatedComponent and injection.
 */
package com.allator.probuild.app.controller.services;

import com.google.firebase.messaging.FirebaseMessagingService;

import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

import injectors.GoogleMessagingService_GeneratedInjector;

abstract class BaseMessagingService extends FirebaseMessagingService implements GeneratedComponentManager<Object> {

    private volatile ServiceComponentManager componentManager;
    private final Object componentManagerLock = new Object();
    /**
     * Keeps injection to one call per instance; the flag is set before the injector call.
     */
    private boolean injected = false;


    @Override
    public final Object generatedComponent()
    {
        return componentManager().generatedComponent();
    }


    // Lazily creates the component manager with double-checked locking.
    public final ServiceComponentManager componentManager()
    {
        if (componentManager == null) {
            synchronized (componentManagerLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }


    protected ServiceComponentManager createComponentManager()
    {
        return new ServiceComponentManager(this);
    }


    protected void injectIfNeeded()
    {
        if (!injected) {
            injected = true;
            ((GoogleMessagingService_GeneratedInjector) generatedComponent()).injectGoogleMessagingService(UnsafeCasts.unsafeCast(this));
        }
    }


    @Override
    public void onCreate()
    {
        // This runs before super.onCreate, so injected fields exist before any message or token
        // callback arrives.
        injectIfNeeded();
        super.onCreate();
    }
}
