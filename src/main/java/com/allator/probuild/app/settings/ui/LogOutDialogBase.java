/*
 * Connects the log-out dialog to Hilt. It lazily creates a FragmentComponentManager and wraps both
 * the fragment's context and its layout inflater so they carry the component. On attach it injects
 * the dialog's fields through the component, cast to LogOutDialogInjector. Both onAttach overloads
 * do the same thing: they set up the context first and then inject. The injected flag turns the
 * second call into a no-op. The default view model factory is passed through Hilt's fragment
 * factory.
 */
package com.allator.probuild.app.settings.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import app.preference.util.LogOutDialogInjector;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt base for LogOutDialog, as the sibling dialog bases (app.dialog.HiltDialogFragment) are
 * written: it wraps the context and injects the dialog's fields once on attach through
 * LogOutDialogInjector.
 */
public abstract class LogOutDialogBase extends DialogFragment implements GeneratedComponentManager<Object> {
    /**
     * Volatile so that the unlocked first check in getComponentManager sees a fully built manager.
     */
    private volatile FragmentComponentManager componentManager;
    private final Object componentLock = new Object();
    /**
     * Built on the first call to initializeComponentContext and never reset, so it keeps the first
     * attach's context.
     */
    private ContextWrapper componentContext;
    private boolean disableGetContext;
    private boolean injected = false;

    private void initializeComponentContext() {
        if (componentContext == null) {
            // Both fields are set together, once, from the context current at that first call.
            componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            disableGetContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    /**
     * Double-checked locking: the second null check inside the lock keeps two threads from each
     * creating a manager.
     */
    public final FragmentComponentManager getComponentManager() {
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = new FragmentComponentManager(this);
                }
            }
        }
        return componentManager;
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    /**
     * Injects at most once per instance. The casts require the generated component to implement
     * LogOutDialogInjector and this object to be a LogOutDialog.
     */
    protected void inject() {
        if (!injected) {
            injected = true;
            ((LogOutDialogInjector) generatedComponent()).inject((LogOutDialog) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public Context getContext() {
        // While detached, this returns null unless the flag was disabled. Otherwise it returns the
        // wrapped component context, building it if needed.
        if (super.getContext() == null && !disableGetContext) {
            return null;
        }
        initializeComponentContext();
        return componentContext;
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Hilt's fragment factory wraps the default one, so view models created here can receive
        // the component's bindings.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initializeComponentContext();
        inject();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // The inflater is cloned onto a component context, so views inflated by this dialog can
        // reach the component.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Passes on the first attach, or when the stored wrapper resolves to the same activity. A
        // retained instance reattached to another activity fails here, because the wrapper still
        // holds the first one.
        Preconditions.checkState(
                componentContext == null || FragmentComponentManager.findActivity(componentContext) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        initializeComponentContext();
        inject();
    }
}
