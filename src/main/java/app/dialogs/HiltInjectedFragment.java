/*
 * Base dialog fragment that lazily builds a Hilt FragmentComponentManager, wraps the host context
 * with it and injects the dialog's members on attach. Both onAttach overloads build the wrapped
 * context before calling inject. inject casts the generated component to FragmentInjector and
 * passes this fragment as a FileSaveDialog, so the instance must be a FileSaveDialog or the cast
 * throws. The component manager is created lazily under componentLock, and the injected flag
 * limits injection to one pass per instance.
 */
package app.dialogs;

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

public abstract class HiltInjectedFragment extends DialogFragment implements GeneratedComponentManager {
    /**
     * Volatile so the unsynchronized first read in getComponentManager sees a fully built manager
     * published by another thread.
     */
    private volatile FragmentComponentManager componentManager;
    private final Object componentLock;
    /**
     * Set before injecting, so a later onAttach call does not inject again.
     */
    private boolean injected;

    /**
     * Null until the first attach, then built once from the host context and reused.
     */
    private ContextWrapper componentContext;
    /**
     * Holds the FragmentGetContextFix flag read when the wrapper was built; getContext uses it to
     * decide whether to return null when there is no base context.
     */
    private boolean contextCreated;

    HiltInjectedFragment() {
      componentLock = new Object();
      injected = false;
    }

    /**
     * Builds the wrapper only on the first call; later calls keep that wrapper even if the base
     * context has changed.
     */
    private void initializeContext() {
        if (componentContext == null) {
            componentContext = FragmentComponentManager.createContextWrapper(
                    super.getContext(), this);
            contextCreated = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    /**
     * The lock is taken only while the manager is still null, and the second check stops two
     * threads that both saw null from building two managers.
     */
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

    /**
     * Called at most once per instance, through getComponentManager.
     */
    protected FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }


    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    // Injects this fragment's members the first time it is attached.
    protected void inject() {
        if (!injected) {
            injected = true;
            FragmentInjector injector = (FragmentInjector) generatedComponent();
            injector.inject((FileSaveDialog) UnsafeCasts.<FileSaveDialog>unsafeCast(this));
        }
    }

    @Override
    public Context getContext() {
        // With no base context and the flag false, returns null. With the flag true, falls through
        // and returns the wrapper built earlier.
        if (super.getContext() == null && !contextCreated) {
            return null;
        }
        initializeContext();
        return componentContext;
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Passes the default factory to DefaultViewModelFactories, which returns the factory this
        // fragment uses.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initializeContext();
        inject();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // Inflated views get a context wrapped by the component manager instead of the plain
        // inflater context.
        return inflater.cloneInContext(
                FragmentComponentManager.createContextWrapper(inflater, this));
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // On a repeated attach, the stored wrapper's activity must be the one now passed, or
        // checkState throws with the retained-fragment message.
        Preconditions.checkState(
                componentContext == null ||
                        FragmentComponentManager.findActivity(componentContext) == activity,
                "onAttach called multiple times with different Context! "
                        + "Hilt Fragments should not be retained.");
        initializeContext();
        inject();
    }
}
