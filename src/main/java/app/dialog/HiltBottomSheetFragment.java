package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.CallSuper;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import ta.f_2;
import va.c_2;
import va.d_2;
import va.e_2;

/**
 * Base class that injects its subclass on attach. Its context and layout inflater are wrapped
 * rather than taken straight from the host.
 */
abstract class HiltBottomSheetFragment extends BottomSheetDialogFragment implements c_2 {

    private volatile f_2 componentManager;
    private boolean injected = false;
    private ContextWrapper componentContext;
    private boolean disableGetContext;
    private final Object componentLock = new Object();

    /**
     * Built only once, from the first attached context. Later calls keep the first result.
     */
    private void initializeComponentContext() {
        if (componentContext == null) {
            componentContext = f_2.b(super.getContext(), this);
            disableGetContext = pa.a_2.a(super.getContext());
        }
    }

    /**
     * Double-checked locking: the volatile field plus the lock ensure only one manager is ever
     * created.
     */
    public final f_2 getComponentManager() {
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    protected f_2 createComponentManager() {
        return new f_2(this);
    }

    @Override
    public final Object S() {
        return getComponentManager().S();
    }

    protected void inject() {
        if (!injected) {
            // The flag is set before the call, so the two onAttach overloads inject only once and
            // a failing inject is not retried.
            injected = true;
            ((ProfileFragmentCallback) S()).inject((UserProfileFragment) e_2.a(this));
        }
    }

    @Override
    public Context getContext() {
        // Null before attach unless disableGetContext was set from an earlier context. Otherwise
        // returns the wrapped componentContext.
        if (super.getContext() == null && !disableGetContext) {
            return null;
        } else {
            initializeComponentContext();
            return componentContext;
        }
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return sa.a_2.b(this, super.getDefaultViewModelProviderFactory());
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
        // The default inflater is cloned onto a context derived from it and this fragment.
        return defaultInflater.cloneInContext(f_2.c(defaultInflater, this));
    }

    @CallSuper
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails when reattached to a different activity, which is why these fragments must not be
        // retained.
        d_2.c(
                componentContext == null || f_2.d(componentContext) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        initializeComponentContext();
        inject();
    }
}
