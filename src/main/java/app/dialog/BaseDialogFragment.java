/*
 * Wires Hilt into a dialog fragment. A lazily created FragmentComponentManager supplies the
 * component, and that component injects the subclass once attach has happened. getContext and
 * onGetLayoutInflater hand out wrappers built from the host context, so lookups and inflated views
 * go through the fragment's component. View models get Hilt's default factory. Both onAttach
 * overloads set up the wrapped context before they inject.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.CallSuper;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.flags.FragmentGetContextFix;


/**
 * Base of TimesheetNotesDialogFragment (named by it, not in the tree; written like the other dialog
 * bases). It injects its subclass on attach through TimesheetNotesInjectable. Its context and
 * layout inflater are wrapped rather than taken straight from the host.
 */
abstract class BaseDialogFragment extends DialogFragment implements GeneratedComponentManager<Object> {

    /**
     * Volatile, so the double-checked locking in getComponentManager publishes a fully built
     * manager to other threads.
     */
    private volatile FragmentComponentManager componentManager;
    /**
     * Guards inject, since both onAttach overloads can run for the same attach and each of them
     * calls inject.
     */
    private boolean injected = false;
    private ContextWrapper componentContext;
    private boolean disableGetContext;
    private final Object componentLock = new Object();

    /**
     * The wrapper is built only once. Later calls keep the first host's wrapper, which is why
     * onAttach(Activity) checks that the activity is the same.
     */
    private void initializeComponentContext() {
        if (componentContext == null) {
            componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            disableGetContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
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

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    protected void inject() {
        if (!injected) {
            injected = true;
            ((TimesheetNotesInjectable) generatedComponent()).inject((TimesheetNotesDialogFragment) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public Context getContext() {
        // While detached this returns null, unless the get-context fix is disabled. In that case
        // it falls through and returns the wrapper.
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
        super.onAttach(context);
        initializeComponentContext();
        inject();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater defaultInflater = super.onGetLayoutInflater(savedInstanceState);
        // Cloning the default inflater into a component wrapper lets the views it inflates reach
        // the fragment's component.
        return defaultInflater.cloneInContext(FragmentComponentManager.createContextWrapper(defaultInflater, this));
    }

    @CallSuper
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // componentContext outlives a first attach, so attaching to a different activity would
        // leave the old wrapper in place; this check throws IllegalStateException instead.
        Preconditions.checkState(
                componentContext == null || FragmentComponentManager.findActivity(componentContext) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        initializeComponentContext();
        inject();
    }
}
