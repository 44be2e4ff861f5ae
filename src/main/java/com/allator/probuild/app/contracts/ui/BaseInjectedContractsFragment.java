/*
 * Gives a plain fragment Hilt field injection through the component's
 * ContractListFragment_GeneratedInjector. onAttach first wraps the base context in a component
 * context and then injects, once per instance. The component manager is created lazily under a
 * lock and reused by generatedComponent, injection and the ViewModel factory. Both getContext and
 * onGetLayoutInflater expose the wrapped context, so lookups and inflated views see the component.
 * Reattaching to a different activity is rejected by a state check.
 */
package com.allator.probuild.app.contracts.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import contracts.ContractListFragment_GeneratedInjector;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

public abstract class BaseInjectedContractsFragment extends Fragment implements GeneratedComponentManager<Object> {
    /**
     * Created from the first non-null base context and then kept; the check in onAttach(Activity)
     * compares its activity with the new one.
     */
    private ContextWrapper componentContext;
    /**
     * Set at the same moment as componentContext and false before that, so getContext returns null
     * while the fragment is detached.
     */
    private boolean disableGetContextFix;
    private volatile FragmentComponentManager componentManager;
    private final Object componentManagerLock = new Object();
    /**
     * Stops a second injection when both onAttach overloads run for the same attach.
     */
    private boolean injected = false;

    /**
     * Package-private, so subclasses must live in this package.
     */
    BaseInjectedContractsFragment() {}

    private void initializeComponentContext() {
        if (componentContext == null) {
            componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    // Lazily creates the component manager with double-checked locking.
    public final FragmentComponentManager componentManager() {
        if (componentManager == null) {
            synchronized (componentManagerLock) {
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

    protected void injectIfNeeded() {
        if (!injected) {
            // Marked true before injecting, so any later call is a no-op whether or not the
            // injector succeeded.
            injected = true;
            ((ContractListFragment_GeneratedInjector) generatedComponent()).injectContractListFragment(UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override
    public Context getContext() {
        // With no base context and the fix enabled, null is returned rather than wrapping a null
        // context.
        if (super.getContext() == null && !disableGetContextFix) {
            return null;
        }
        initializeComponentContext();
        return componentContext;
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Lets Hilt-injected ViewModels be created for this fragment, falling back to the
        // superclass factory.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initializeComponentContext();
        injectIfNeeded();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle bundle) {
        LayoutInflater inflater = super.onGetLayoutInflater(bundle);
        // The cloned inflater carries a component-aware context, so views inflated through it can
        // resolve the component.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper context = this.componentContext;
        // A null wrapper means first attach; otherwise the wrapper must still resolve to the same
        // activity being attached.
        Preconditions.checkState(context == null || FragmentComponentManager.findActivity(context) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        initializeComponentContext();
        injectIfNeeded();
    }
}
