package com.allator.probuild.app.clients.ui;

import clientinjectors.ClientListFragmentComponent;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import componentmanagers.ComponentManager;

import contextfix.ContextUtils;

import injection.ComponentProvider;
import injection.GeneratedComponentManager;
import injection.Preconditions;

import viewmodels.ViewModelFactories;

/**
 * Fragment base that wraps its context and injects itself once through
 * ClientListFragmentComponent.
 */
public abstract class BaseClientListFragment extends Fragment implements GeneratedComponentManager {
    private ContextWrapper componentContext;

    private boolean disableGetContext;

    private volatile ComponentManager componentManager;

    private final Object componentManagerLock = new Object();

    private boolean injected = false;

    BaseClientListFragment() {
        super();
    }

    private void ensureComponentContext() {
        if (componentContext == null) {
            componentContext = ComponentManager.createContextWrapper(super.getContext(), this);
            disableGetContext = ContextUtils.shouldDisableGetContext(super.getContext());
        }
    }

    public final ComponentManager componentManager() {
        // Double-checked locking: the volatile read skips the lock once the field is set. The
        // inner check stops two threads from each building a manager.
        if (componentManager == null) {
            synchronized (componentManagerLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    protected ComponentManager createComponentManager() {
        return new ComponentManager(this);
    }

    protected void injectIfNeeded() {
        // Both onAttach overloads call this, possibly in the same attach, so the flag limits
        // inject to one call.
        if (!injected) {
            injected = true;
            ((ClientListFragmentComponent) generatedComponent())
                    .inject(ComponentProvider.unwrap(this));
        }
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override
    public Context getContext() {
        // Until the first attach, disableGetContext is still false, so a never-attached fragment
        // gets null.
        if (super.getContext() == null && !disableGetContext) {
            return null;
        }
        ensureComponentContext();
        return componentContext;
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return ViewModelFactories.createFor(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ensureComponentContext();
        injectIfNeeded();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater localInflater = super.onGetLayoutInflater(savedInstanceState);
        // Inflated views get the context from ComponentManager.createLayoutInflater rather than
        // the host's.
        return localInflater.cloneInContext(ComponentManager.createLayoutInflater(localInflater, this));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The wrapper is built once and never replaced, so attaching to a different activity
        // afterwards fails here.
        Preconditions.checkState(
                componentContext == null || ComponentManager.getActivity(componentContext) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        ensureComponentContext();
        injectIfNeeded();
    }
}
