/*
 * Ties a Fragment to Hilt: a FragmentComponentManager is built lazily, the fragment's context is
 * wrapped on attach, and members are injected once through ClientEditFragmentComponent. Each
 * onAttach overload creates the wrapper and then injects, and the injected flag keeps a second
 * attach from injecting again. getContext and inflated views use the wrapper, and the default
 * ViewModel factory is wrapped by Hilt's fragment factory.
 */
package com.allator.probuild.app.clients.ui;

import clientinjectors.ClientEditFragmentComponent;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.android.flags.FragmentGetContextFix;

import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

public abstract class BaseClientEditFragment extends Fragment implements GeneratedComponentManager {
    /**
     * Assigned on first use after attach and never cleared here, so later calls return the same
     * wrapper.
     */
    private ContextWrapper componentContext;

    /**
     * Captured with the wrapper; while false, getContext yields null whenever the base context is
     * null.
     */
    private boolean disableGetContext;

    /**
     * Volatile makes the double-checked locking in componentManager correct across threads.
     */
    private volatile FragmentComponentManager componentManager;

    private final Object componentManagerLock = new Object();

    private boolean injected = false;

    BaseClientEditFragment() {
        super();
    }

    private void ensureComponentContext() {
        if (componentContext == null) {
            componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            disableGetContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    public final FragmentComponentManager componentManager() {
        if (componentManager == null) {
            synchronized (componentManagerLock) {
                if (componentManager == null) {
                    // Second check under the lock keeps two racing callers from creating separate
                    // managers.
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    protected FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    protected void injectIfNeeded() {
        if (!injected) {
            // Set ahead of inject so a nested call made while injecting returns immediately.
            injected = true;
            ((ClientEditFragmentComponent) generatedComponent()).inject(
                    UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override
    public Context getContext() {
        // Example: after onDetach, super.getContext() is null; flag false gives null, flag true
        // gives the old wrapper.
        if (super.getContext() == null && !disableGetContext) {
            return null;
        }
        ensureComponentContext();
        return componentContext;
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public void onAttach(Context context) {
        // Calling super first means super.getContext() is populated before the wrapper is derived
        // from it.
        super.onAttach(context);
        ensureComponentContext();
        injectIfNeeded();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater localInflater = super.onGetLayoutInflater(savedInstanceState);
        // Inflated views get the context from FragmentComponentManager.createContextWrapper rather than
        // the host's.
        return localInflater.cloneInContext(FragmentComponentManager.createContextWrapper(localInflater, this));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws if reattached to a different activity, because the stored wrapper and injected
        // members would still refer to the previous one.
        Preconditions.checkState(
                componentContext == null || FragmentComponentManager.findActivity(componentContext) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        ensureComponentContext();
        injectIfNeeded();
    }
}
