package com.allator.probuild.app.timesheets.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.timesheets.clockin.ClockInFragmentBinder;

import pa.a_2;

import ta.f_2;

import va.c_2;
import va.d_2;
import va.e_2;

/**
 * A base class for fragments that use Hilt to inject its dependencies.
 */
public abstract class BaseHiltFragment extends Fragment implements c_2 {

  /**
   * Created once on first attach and never reset, so later calls keep the context from the first
   * attach. That is why a second attach to another activity is rejected below.
   */
  private ContextWrapper componentContext;

  private boolean disableGetContext;

  /**
   * Volatile so the double-checked read in componentManager() sees a fully built instance without
   * taking the lock.
   */
  private volatile f_2 componentManager;

  private final Object componentManagerLock = new Object();

  private boolean injected = false;

  BaseHiltFragment () {
  }

  /**
   * Lazily creates the manager at most once. The second null check inside the lock stops two
   * threads from both creating one.
   */
  public final f_2 componentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  /**
   * Creates the component manager. This method can be overridden to return a different component manager.
   */
  protected f_2 createComponentManager() {
    return new f_2(this);
  }

  /**
   * Inject the Fragment if it has not already been injected. Repeated calls to this method on the same instance will
   * only inject once.
   */
  protected void inject () {
    // Both onAttach overloads call this, so the flag keeps the binding from running twice on one
    // attach.
    if (!injected) {
      injected = true;
      ((ClockInFragmentBinder) S()).attachClockInFragment((ClockInFragment) e_2.a(this));
    }
  }

  @Override
  public final Object S() {
    return componentManager().S();
  }

  @Override
  public Context getContext() {
    // Returns null only while detached with the flag unset. Otherwise the wrapped component
    // context is built on demand and returned.
    if (super.getContext() == null && !disableGetContext) {
      return null;
    }
    initializeContext();
    return componentContext;
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory () {
    return sa.a_2.b(this, super.getDefaultViewModelProviderFactory());
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    initializeContext();
    inject();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater layoutInflater = super.onGetLayoutInflater(savedInstanceState);
    return layoutInflater.cloneInContext(f_2.c(layoutInflater, this));
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper wrapper = componentContext;
    // Passes on first attach, when there is no wrapper yet, or when the wrapper maps back to this
    // same activity.
    d_2.c(wrapper == null || f_2.d(wrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments" + " should not be retained.");
    initializeContext();
    inject();
  }

  /**
   * Both fields are set together, only once, from the context current at the first call.
   */
  private void initializeContext () {
    if (componentContext == null) {
      componentContext = f_2.b(super.getContext(), this);
      disableGetContext = a_2.a(super.getContext());
    }
  }
}
