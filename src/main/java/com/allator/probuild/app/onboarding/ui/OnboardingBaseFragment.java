/*
 * Gives a dialog fragment Hilt member injection. The first onAttach wraps the host context and
 * injects through OnboardingWalkthroughDialogInjector, using a component that a
 * FragmentComponentManager builds on first request. getContext and onGetLayoutInflater return
 * component-aware wrappers, so views and code asking for a context reach the fragment's bindings.
 */
package com.allator.probuild.app.onboarding.ui;

import onboardinginjectors.OnboardingWalkthroughDialogInjector;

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

/**
 * The package-private constructor keeps subclasses in this package. injectFragment casts
 * UnsafeCasts.unsafeCast(this) to OnBoardingWalkthroughDialog, so the cast fails unless that is one.
 */
public abstract class OnboardingBaseFragment extends DialogFragment implements GeneratedComponentManager<Object> {

    private ContextWrapper componentContext;
    /**
     * Copied from FragmentGetContextFix when the wrapper is made. If true, getContext keeps
     * returning the wrapper after the host context is gone.
     */
    private boolean contextCreated;

    OnboardingBaseFragment() {}

    /**
     * Builds the wrapper and reads the flag together, once only; later calls keep the first
     * wrapper.
     */
    private void ensureComponentContext() {
        if (componentContext == null) {
            componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            contextCreated = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    private volatile FragmentComponentManager componentManager;
    private final Object componentLock = new Object();

    public final FragmentComponentManager getComponentManager() {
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

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    private boolean injected = false;
    /**
     * The flag flips before the injector runs, so whichever onAttach overload comes second finds
     * injection already done.
     */
    protected void injectFragment() {
        if (!injected) {
            injected = true;
            ((OnboardingWalkthroughDialogInjector) generatedComponent()).injectOnBoardingWalkthroughDialog((OnBoardingWalkthroughDialog) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public Context getContext() {
        // Returns null only before the first attach, or after detach while the flag is false.
        if (super.getContext() == null && !contextCreated) {
            return null;
        }
        ensureComponentContext();
        return componentContext;
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Hilt's factory receives the stock factory as its fallback, so both Hilt view models and
        // plain ones resolve.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public void onAttach(Context context) {
        // AndroidX's onAttach(Context) calls onAttach(Activity) when the host has an activity, so
        // setup often happens there and the two calls below are then no-ops.
        super.onAttach(context);
        ensureComponentContext();
        injectFragment();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater li = super.onGetLayoutInflater(savedInstanceState);
        // Wraps the inflater itself, so inflated views get a context tied to this fragment's
        // component.
        return li.cloneInContext(FragmentComponentManager.createContextWrapper(li, this));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Holds on first attach, or when findActivity of the cached wrapper is this same activity.
        Preconditions.checkState(
                componentContext == null || FragmentComponentManager.findActivity(componentContext) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments"
                        + " should not be retained.");
        // Runs after the check, so a second attach with another activity throws before the old
        // wrapper is reused.
        ensureComponentContext();
        injectFragment();
    }
}
