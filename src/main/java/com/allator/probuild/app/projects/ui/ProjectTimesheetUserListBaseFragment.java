package com.allator.probuild.app.projects.ui;

import app.projects.ui.ProjectTimesheetUserListFragmentInjector;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import ta.f_2;

import va.c_2;
import va.d_2;
import va.e_2;

/**
 * The package-private constructor keeps subclasses in this package. injectFragment casts
 * e_2.a(this) to ProjectTimesheetUserListFragment, so the cast fails unless that is one.
 */
public abstract class ProjectTimesheetUserListBaseFragment extends Fragment implements c_2 {

    private ContextWrapper componentContext;
    private boolean contextCreated;

    ProjectTimesheetUserListBaseFragment() {}

    /**
     * The first wrapper is kept and never rebuilt, even if the fragment is attached again.
     */
    private void ensureComponentContext() {
        if (componentContext == null) {
            componentContext = f_2.b(super.getContext(), this);
            contextCreated = pa.a_2.a(super.getContext());
        }
    }

    /**
     * volatile lets getComponentManager read without the lock and never see a half-built manager.
     * The second null check under the lock keeps createComponentManager to one call.
     */
    private volatile f_2 componentManager;
    private final Object componentLock = new Object();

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

    private boolean injected = false;
    protected void injectFragment() {
        // Both onAttach overloads reach here, so this flag keeps injection to one run per
        // instance.
        if (!injected) {
            injected = true;
            ((ProjectTimesheetUserListFragmentInjector) S()).injectProjectTimesheetUserListFragment((ProjectTimesheetUserListFragment) e_2.a(this));
        }
    }

    @Override
    public Context getContext() {
        // Null only while there is no host context and contextCreated is false. Otherwise the
        // cached wrapper is returned.
        if (super.getContext() == null && !contextCreated) {
            return null;
        }
        ensureComponentContext();
        return componentContext;
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return sa.a_2.b(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ensureComponentContext();
        injectFragment();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater li = super.onGetLayoutInflater(savedInstanceState);
        return li.cloneInContext(f_2.c(li, this));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Holds on first attach, or when f_2.d of the cached wrapper is this same activity.
        d_2.c(
                componentContext == null || f_2.d(componentContext) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments"
                        + " should not be retained.");
        ensureComponentContext();
        injectFragment();
    }
}
