/*
 * Base fragment that gives BusinessListFragment its Hilt injection. The context and layout
 * inflater are wrapped in Hilt context wrappers, a FragmentComponentManager is created lazily once
 * per instance, and members are injected the first time the fragment attaches. Each onAttach
 * overload makes sure the wrapper exists and then calls inject, which the injected flag limits to
 * a single run. inject casts this to BusinessListFragment, so attaching a subclass of another type
 * throws ClassCastException.
 */
package app.ui.auth;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.flags.FragmentGetContextFix;




abstract class HiltFragmentBase extends Fragment implements GeneratedComponentManager<Object> {
    /**
     * Volatile, because componentManager reads it outside the lock before the second, locked
     * check.
     */
    private volatile FragmentComponentManager componentManager;

    private final Object componentLock = new Object();

    private ContextWrapper componentContext;

    /**
     * Taken from the platform context when the wrapper is created. If true, getContext still
     * returns the wrapper after the platform context becomes null.
     */
    private boolean disableGetContextFix;

    private boolean injected = false;

    @Override
    public Context getContext() {
        // With the flag false, a detached fragment reports a null context instead of the stale
        // wrapper.
        if (super.getContext() == null && !this.disableGetContextFix)
            return null;
        ensureComponentContext();
        return this.componentContext;
    }

    private void ensureComponentContext() {
        if (this.componentContext == null) {
            this.componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            this.disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    public final FragmentComponentManager componentManager() {
        if (this.componentManager == null)
            synchronized (this.componentLock) {
                if (this.componentManager == null)
                    this.componentManager = createComponentManager();
            }
        return this.componentManager;
    }

    protected FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    /**
     * Marks injection as done before it runs, so calls from both onAttach overloads inject only
     * once.
     */
    protected void inject() {
        if (!this.injected) {
            this.injected = true;
            ((BusinessListInjector)generatedComponent()).injectInto((BusinessListFragment)UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ensureComponentContext();
        inject();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater base = super.onGetLayoutInflater(savedInstanceState);
        return base.cloneInContext(FragmentComponentManager.createContextWrapper(base, this));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails if the cached wrapper belongs to a different activity, meaning this instance was
        // attached again to a new activity.
        Preconditions.checkState((this.componentContext == null || FragmentComponentManager.findActivity(this.componentContext) == activity), "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        ensureComponentContext();
        inject();
    }
}
