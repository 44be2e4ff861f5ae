/*
 * Base fragment whose lifecycle matches ProjectBaseFragment: one lazily built
 * FragmentComponentManager, a context wrapper created on first need, and a single injection on
 * attach. Injection goes through TimesheetFragmentInjector and casts this instance to
 * ProjectPreviewFragment, so a subclass of another type throws ClassCastException when attached.
 * getContext and onGetLayoutInflater both hand out wrapped contexts, never the raw host context.
 */
package app.projects.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

public abstract class TimesheetBaseFragment extends Fragment implements GeneratedComponentManager {
    /**
     * Volatile so that the double-checked locking in getComponentManager gives other threads a
     * fully built manager.
     */
    private volatile FragmentComponentManager componentManager = null;

    private final Object componentLock = new Object();

    /**
     * Computed with the wrapper; when true, getContext returns the cached wrapper even once the
     * host context is null again.
     */
    private boolean contextReady;

    private ContextWrapper contextWrapper;

    private boolean injected = false;

    TimesheetBaseFragment() {
    }

    private void ensureContextWrapper() {
        if (contextWrapper == null) {
            contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            contextReady = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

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

    protected void injectIfNeeded() {
        if (!injected) {
            // Setting the flag first means a repeated onAttach, through either overload, skips a
            // second injection.
            injected = true;
            ((TimesheetFragmentInjector) generatedComponent()).injectProjectPreviewFragment((ProjectPreviewFragment) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    @Override
    public Context getContext() {
        // With no host context and no wrapper yet, contextReady is still false, so this returns
        // null instead of wrapping null.
        if (super.getContext() == null && !contextReady) {
            return null;
        }
        ensureContextWrapper();
        return contextWrapper;
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ensureContextWrapper();
        injectIfNeeded();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // Inflated views receive a context wrapped for this fragment, because the inflater is
        // cloned around it.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrapper = contextWrapper;
        // Fails fast if the fragment is attached to a different activity than the cached wrapper
        // belongs to, since reusing it would be wrong.
        Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        ensureContextWrapper();
        injectIfNeeded();
    }
}
