/*
 * Wraps the fragment's context so dependencies can be injected into it with Dagger Hilt. A
 * component manager is created lazily under a lock and supplies the generated component. inject()
 * casts that component to ClockInFragmentBinder and injects this instance as a ClockInFragment.
 * Both onAttach overloads build the wrapped context before injecting, and getContext hands out
 * that wrapper. The layout inflater is cloned into a component-aware context, and the view-model
 * factory is wrapped by Hilt's default fragment factory.
 */
package com.allator.probuild.app.timesheets.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.timesheets.clockin.ClockInFragmentBinder;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.flags.FragmentGetContextFix;




/**
 * A base class for fragments that use Hilt to inject its dependencies.
 */
public abstract class BaseHiltFragment extends Fragment implements GeneratedComponentManager<Object> {

  /**
   * Wrapper around the host context, built once by initializeContext on first attach and returned
   * by getContext after that.
   */
  private ContextWrapper componentContext;

  /**
   * Read from FragmentGetContextFix when the wrapper is built; when true, getContext keeps
   * returning the wrapper even after super.getContext() has become null.
   */
  private boolean disableGetContext;

  private volatile FragmentComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  private boolean injected = false;

  BaseHiltFragment () {
  }

  /**
   * Double-checked locking: the volatile field lets the unlocked read see a fully built manager,
   * and the second check inside the lock means createComponentManager runs at most once per
   * instance.
   */
  public final FragmentComponentManager componentManager() {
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
  protected FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }

  /**
   * Inject the Fragment if it has not already been injected. Repeated calls to this method on the same instance will
   * only inject once.
   */
  protected void inject () {
    // The flag is set before the injection call, so the second onAttach overload, or a repeat
    // attach, does not inject twice; the instance must be a ClockInFragment or the explicit cast
    // throws.
    if (!injected) {
      injected = true;
      ((ClockInFragmentBinder) generatedComponent()).injectClockInFragment((ClockInFragment) UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public Context getContext() {
    // Once detached, super.getContext() is null and this returns null unless the fix flag is set,
    // in which case the existing wrapper is returned.
    if (super.getContext() == null && !disableGetContext) {
      return null;
    }
    initializeContext();
    return componentContext;
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory () {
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
    LayoutInflater layoutInflater = super.onGetLayoutInflater(savedInstanceState);
    // Cloning the inflater into the wrapped context gives views inflated by this fragment the
    // component-aware context rather than the plain host one.
    return layoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(layoutInflater, this));
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper wrapper = componentContext;
    // A wrapper left from an earlier attach must belong to the same activity, so attaching a kept
    // instance to a new activity fails this check.
    Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments" + " should not be retained.");
    initializeContext();
    inject();
  }

  private void initializeContext () {
    // Both onAttach overloads and getContext call this; the null check makes the wrapper and the
    // fix flag get set only once.
    if (componentContext == null) {
      componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      disableGetContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }
}
