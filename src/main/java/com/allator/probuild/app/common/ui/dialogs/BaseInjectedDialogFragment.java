/*
 * Wires a dialog fragment into Hilt field injection. When the fragment attaches, it wraps the host
 * context in a fragment component context, then injects the fragment once through the component's
 * ImageRequestDialogInjector. The component manager is built lazily on first use and shared by
 * injection, generatedComponent and the ViewModel factory. getContext and the layout inflater both
 * hand out the wrapped context, so views and lookups reach the component. A second attach whose
 * wrapper resolves to a different activity fails a state check.
 */
package com.allator.probuild.app.common.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

import app.dialogs.ImageRequestDialogInjector;

public abstract class BaseInjectedDialogFragment extends DialogFragment implements GeneratedComponentManager<Object> {
    /**
     * Built once from the first base context and reused afterwards; onAttach(Activity) checks it
     * against the new activity.
     */
    private ContextWrapper componentContext;
    /**
     * Read from the base context together with componentContext; it stays false until then, so a
     * detached fragment reports a null context.
     */
    private boolean disableGetContextFix;
    private volatile FragmentComponentManager componentManager;
    private final Object componentManagerLock = new Object();
    /**
     * Ensures injection happens once per instance, even though both onAttach overloads call
     * injectIfNeeded.
     */
    private boolean injected = false;

    /**
     * The package-private constructor means only classes in this package can extend it.
     */
    BaseInjectedDialogFragment() {}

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

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    protected void injectIfNeeded() {
        // The flag is set before the injector runs, so a second call does nothing even if the
        // first one threw.
        if (!injected) {
            injected = true;
            ((ImageRequestDialogInjector) generatedComponent()).injectImageRequestDialog(UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public Context getContext() {
        // While detached with the fix enabled, it returns null instead of building a wrapper
        // around a null base context.
        if (super.getContext() == null && !disableGetContextFix) {
            return null;
        }
        initializeComponentContext();
        return componentContext;
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Wraps the default factory so ViewModels resolved for this fragment can come from Hilt,
        // with the superclass factory as the fallback.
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
        // Clones the inflater over a component-aware wrapper so inflated views can reach the
        // fragment component.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper context = this.componentContext;
        // Passes on first attach, when there is no wrapper yet, or when the existing wrapper still
        // resolves to this same activity.
        Preconditions.checkState(context == null || FragmentComponentManager.findActivity(context) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        initializeComponentContext();
        injectIfNeeded();
    }
}
