/*
 * Base fragment that gives LocationPickerFragment dependency injection and a wrapped context. The
 * first attach creates a context wrapper around the host context. It then injects the fragment
 * once, through the component returned by the lazily built FragmentComponentManager, cast to
 * LocationPickerListener. getContext and the layout inflater both hand out wrapped contexts, and
 * the view model factory is routed through Hilt's DefaultViewModelFactories. Both onAttach
 * overloads run the same wrap-then-inject steps, and repeats do nothing.
 */
package com.allator.probuild.app.location.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import location.LocationPickerListener;

import dagger.hilt.android.flags.FragmentGetContextFix;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_LocationPickerFragment extends Fragment implements GeneratedComponentManager<Object> {
  private ContextWrapper baseContext;
  /**
   * Read from the host context in initContext; once true, getContext keeps returning the old
   * wrapper after the framework context is gone.
   */
  private boolean disableContextFix;

  /**
   * Volatile so the unlocked null check in getComponentManager sees a manager fully built by
   * another thread.
   */
  private volatile FragmentComponentManager componentManager;

  private final Object componentLock = new Object();

  private boolean injected = false;

  /**
   * Package-private, so only classes in this package can extend it.
   */
  Hilt_LocationPickerFragment() {}

  /** Creates the context wrapper for this fragment once, from {@code super.getContext()}. */
  private void initContext() {
    if (baseContext == null) {
      baseContext = FragmentComponentManager.createContextWrapper(super.getContext(), /* fragment= */ this);
      disableContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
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

  /** Creates a new {@link FragmentComponentManager} for this fragment. */
  protected FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }

  protected void inject() {
    if (!injected) {
      // Set before the call, so a second onAttach (both overloads may run) skips injection.
      injected = true;
      ((LocationPickerListener) generatedComponent()).injectLocationPickerFragment((LocationPickerFragment) UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  public final Object generatedComponent() {
    // Each call goes through getComponentManager, so the manager is built on first use.
    return getComponentManager().generatedComponent();
  }

  /**
   * Returns the wrapped context, or {@code null} when the fragment has no context and the
   * context fix is not disabled.
   */
  @Override
  public Context getContext() {
    // Before the first attach disableContextFix is still false, so this yields null rather than
    // wrapping a null context.
    if (super.getContext() == null && !disableContextFix) {
      return null;
    }
    initContext();
    return baseContext;
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    initContext();
    inject();
  }

  /** Returns a clone of the default inflater that uses this fragment's wrapped context. */
  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater layoutInflater = super.onGetLayoutInflater(savedInstanceState);
    return layoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(layoutInflater, this));
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // An existing wrapper must belong to the activity this fragment is attached to now.
    Preconditions.checkState(
        baseContext == null || FragmentComponentManager.findActivity(baseContext) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments should not be"
            + " retained.");
    initContext();
    inject();
  }
}
