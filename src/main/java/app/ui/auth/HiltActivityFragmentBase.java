package app.ui.auth;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import pa.a_2;

import ta.f_2;

import va.c_2;
import va.d_2;
import va.e_2;

/**
 * Base that gives its subclass a wrapped context and a component. inject() casts this fragment to
 * PhoneNumberFragment, so this base only works for that fragment.
 */
abstract class HiltActivityFragmentBase extends Fragment implements c_2 {
    /**
     * Created lazily with double-checked locking. Volatile makes the assigned instance visible to
     * other threads that skip the lock.
     */
    private volatile f_2 componentManager;

    private final Object componentLock = new Object();

    private ContextWrapper componentContext;

    private boolean disableGetContextFix;

    private boolean injected = false;

    /**
     * Returns null while detached unless the flag set in ensureComponentContext says otherwise.
     * After that it always returns the wrapped context.
     */
    @Override
    public Context getContext() {
        if (super.getContext() == null && !this.disableGetContextFix)
            return null;
        ensureComponentContext();
        return this.componentContext;
    }

    /**
     * Built only once, so later attaches keep the first wrapper. The check in onAttach(Activity)
     * relies on this.
     */
    private void ensureComponentContext() {
        if (this.componentContext == null) {
            this.componentContext = f_2.b(super.getContext(), this);
            this.disableGetContextFix = a_2.a(super.getContext());
        }
    }

    public final f_2 componentManager() {
        if (this.componentManager == null)
            synchronized (this.componentLock) {
                if (this.componentManager == null)
                    this.componentManager = createComponentManager();
            }
        return this.componentManager;
    }

    protected f_2 createComponentManager() {
        return new f_2(this);
    }

    protected void inject() {
        // The flag is set before the call, so injection runs at most once per instance even though
        // both onAttach overloads call it.
        if (!this.injected) {
            this.injected = true;
            ((PhoneNumberInjectable)S()).injectInto((PhoneNumberFragment)e_2.a(this));
        }
    }

    @Override
    public final Object S() {
        return componentManager().S();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return sa.a_2.b(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ensureComponentContext();
        inject();
    }

    /**
     * The inflater is cloned with the component context, so inflated views see the same context as
     * getContext().
     */
    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater base = super.onGetLayoutInflater(savedInstanceState);
        return base.cloneInContext(f_2.c(base, this));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails if the fragment is attached again to a different activity than the one the wrapper
        // was built for.
        d_2.c((this.componentContext == null || f_2.d(this.componentContext) == activity), "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        ensureComponentContext();
        inject();
    }
}
