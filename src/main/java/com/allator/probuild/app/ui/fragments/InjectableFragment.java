/*
 * Base fragment that hooks itself into a Hilt component and injects itself once it is attached. On
 * attach it wraps the host context in a component-aware ContextWrapper. It then casts the
 * component to EmailComposerCallback and passes itself in as an EmailComposerFragment. The
 * component manager is built lazily under double-checked locking. getContext, the layout inflater
 * and the default ViewModel factory all go through that wrapper or Hilt's factories. Any concrete
 * subclass must therefore be an EmailComposerFragment.
 */
package com.allator.probuild.app.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.fragments.EmailComposerCallback;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import dagger.hilt.android.flags.FragmentGetContextFix;

public abstract class InjectableFragment extends Fragment implements GeneratedComponentManagerHolder {
    /**
     * Created on the first onAttach or getContext call and then kept, because initComponentContext
     * only builds it while it is still null.
     */
    private ContextWrapper componentContext;
    /**
     * Read from FragmentGetContextFix. When true, getContext still returns the wrapper after the
     * base context has become null, instead of returning null.
     */
    private boolean contextReady;
    private final Object componentLock = new Object();
    /**
     * Volatile so that the unlocked first check in componentManager sees a fully built manager
     * from another thread.
     */
    private volatile FragmentComponentManager componentManager;
    /**
     * Both onAttach overloads call inject, so this flag makes the second call a no-op.
     */
    private boolean injected = false;

    InjectableFragment() {}

    private void initComponentContext() {
        if (componentContext == null) {
            componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            contextReady = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    public final FragmentComponentManager componentManager() {
        // The check is repeated inside the lock so that two racing threads cannot both create a
        // manager.
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    protected FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    protected void inject() {
        if (!injected) {
            injected = true;
            // The cast fails with a ClassCastException if the component does not implement
            // EmailComposerCallback.
            final EmailComposerCallback callback = (EmailComposerCallback) generatedComponent();
            // This cast is unchecked at compile time, so the runtime subclass has to be an
            // EmailComposerFragment.
            final EmailComposerFragment fragment = UnsafeCasts.<EmailComposerFragment>unsafeCast(this);
            callback.injectEmailComposerFragment(fragment);
        }
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override
    public Context getContext() {
        // Before attach the base context is null, so this returns null unless the fix flag was
        // set.
        if (super.getContext() == null && !contextReady) {
            return null;
        }
        initComponentContext();
        return componentContext;
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initComponentContext();
        inject();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // The cloned inflater carries the component wrapper, so views this fragment inflates get
        // the component-aware context.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        final ContextWrapper wrapper = componentContext;

        // If a wrapper already exists, its activity must be the one being attached now.
        // Reattaching a kept instance to a different activity fails here.
        Preconditions
                .checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity, "onAttach called multiple times with different Context! " +
                        "Hilt Fragments should not be retained.");

        initComponentContext();
        inject();
    }
}
