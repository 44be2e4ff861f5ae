/*
 * Gives a plain Service subclass Hilt field injection through the component's
 * OnlineService_GeneratedInjector. Injection happens at the start of onCreate. The service
 * component manager is created lazily with double-checked locking and is then reused for
 * generatedComponent and injection.
 */
package com.allator.probuild.app.controller.services;

import android.app.Service;

import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

import injectors.OnlineService_GeneratedInjector;

abstract class BaseService extends Service implements GeneratedComponentManager<Object> {
    private volatile ServiceComponentManager componentManager;
    private final Object componentManagerLock = new Object();
    /**
     * Makes injection one-shot per instance; the flag is flipped before the injector is called.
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
            ((OnlineService_GeneratedInjector) generatedComponent()).injectOnlineService(UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public void onCreate()
    {
        // Injection comes first because OnlineService.onCreate calls super and then immediately
        // uses the injected session manager.
        injectIfNeeded();
        super.onCreate();
    }
}
