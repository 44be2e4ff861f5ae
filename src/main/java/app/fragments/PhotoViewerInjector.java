/*
 * Gives a fragment one-time member injection and a context wrapped by its component. Either
 * onAttach overload first builds the context wrapper from the super context, then calls inject().
 * inject() passes this fragment, cast with UnsafeCasts, to the object generatedComponent()
 * returns, cast to StorageFragmentMembersInjector. The component manager is created lazily under
 * componentLock. componentContext and disableGetContext are set together once, and getContext()
 * reuses them afterwards.
 */
package app.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.CallSuper;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.flags.FragmentGetContextFix;

/**
 * Base class of PhotoViewerFragment that injects it on attach through
 * StorageFragmentMembersInjector. Its context and layout inflater are wrapped rather than taken
 * straight from the host.
 */
public abstract class PhotoViewerInjector extends Fragment implements GeneratedComponentManager<Object> {

    /**
     * Volatile so a thread that reads it outside the lock sees a fully built manager.
     */
    private volatile FragmentComponentManager componentManager;
    private boolean injected = false;
    private ContextWrapper componentContext;
    /**
     * Recorded from the same super context as componentContext; when true, getContext() keeps
     * returning the wrapper even after super.getContext() becomes null.
     */
    private boolean disableGetContext;
    private final Object componentLock = new Object();

    /**
     * Built only once, from the first attached context. Later calls keep the first result.
     */
    private void initializeComponentContext() {
        if (componentContext == null) {
            componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            disableGetContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    public final FragmentComponentManager getComponentManager() {
        if (componentManager == null) {
            // The second null test inside the lock stops two racing callers from each building a
            // manager.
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

    protected void inject() {
        if (!injected) {
            // Set before the call, so the second onAttach overload does not inject again, and an
            // injection that throws is not retried.
            injected = true;
            ((StorageFragmentMembersInjector) generatedComponent()).injectMembers((PhotoViewerFragment) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public Context getContext() {
        // Before any attach, super.getContext() is null and the flag is false, so this returns
        // null rather than building a wrapper around a null context.
        if (super.getContext() == null && !disableGetContext) {
            return null;
        } else {
            initializeComponentContext();
            return componentContext;
        }
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @CallSuper
    @Override
    public void onAttach(Context context) {
        // Both overloads run the same two steps; the null check and the injected flag turn the
        // second run into a no-op.
        super.onAttach(context);
        initializeComponentContext();
        inject();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater defaultInflater = super.onGetLayoutInflater(savedInstanceState);
        // A new wrapper is built around the super inflater on each call rather than reusing
        // componentContext.
        return defaultInflater.cloneInContext(FragmentComponentManager.createContextWrapper(defaultInflater, this));
    }

    @CallSuper
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The first attach passes because componentContext is still null; a later attach with a
        // different activity fails here.
        Preconditions.checkState(
                componentContext == null || FragmentComponentManager.findActivity(componentContext) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        initializeComponentContext();
        inject();
    }
}
