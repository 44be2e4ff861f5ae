/*
 * Gives an IntentService subclass Hilt field injection. onCreate injects through the component's
 * DismissMessagesService_GeneratedInjector before the platform onCreate runs, so fields are ready
 * for every later callback. The service component manager is created lazily on first use and
 * shared by generatedComponent and injection.
 */
package com.allator.probuild.app.controller.services;

import android.app.IntentService;

import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

import injectors.DismissMessagesService_GeneratedInjector;

abstract class BaseIntentService extends IntentService implements GeneratedComponentManager<Object>
{
    private volatile ServiceComponentManager componentManager;
    private final Object componentManagerLock = new Object();
    /**
     * Set before the injector call, so any repeated call does nothing.
     */
    private boolean injected = false;

    /**
     * IntentService uses this name for its worker thread.
     */
    BaseIntentService(String name)
    {
        super(name);
    }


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
            ((DismissMessagesService_GeneratedInjector) generatedComponent()).injectDismissMessagesService(UnsafeCasts.unsafeCast(this));
        }
    }


    @Override
    public void onCreate()
    {
        // Injection comes before super.onCreate, so fields are set before the base class starts
        // the worker thread that later calls onHandleIntent.
        injectIfNeeded();
        super.onCreate();
    }
}
