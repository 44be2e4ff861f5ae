/*
 * Gives a plain Fragment a generated dependency component: attaching wraps the host context once
 * and injects members via injectTimesheetListFragment on the component cast to
 * ProfileFragmentInjector. generatedComponent, getContext, the inflater and the ViewModel factory
 * go through one FragmentComponentManager, created lazily behind componentLock. The class is
 * public but has a package-private constructor, so it can be named anywhere but subclassed only
 * inside this package.
 */
package app.fragments;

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


/**
 * Base for TimesheetListFragment. Injection casts UnsafeCasts.unsafeCast(this) to it, so another subclass fails
 * with ClassCastException on attach.
 */
public abstract class HiltSettingsFragmentBase extends Fragment implements GeneratedComponentManager<Object> {

  private ContextWrapper componentContext;
  /**
   * Read once from the context at the first attach and paired with the wrapper; it decides whether
   * getContext may outlive the host.
   */
  private boolean hiltContextChecked;
  private volatile FragmentComponentManager componentManager;

  private final Object componentLock = new Object();
  /**
   * Tracks injection per instance; flipped before injecting, so re-entry within the same attach
   * does nothing.
   */
  private boolean injected = false;

  HiltSettingsFragmentBase() {}

  private void ensureComponentContext() {
    if (componentContext == null) {
      componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      hiltContextChecked = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }
  @Override
  public final Object generatedComponent() {
    // Delegates to the shared manager; the cast in injectIfNeeded relies on the returned object
    // implementing ProfileFragmentInjector.
    return getComponentManager().generatedComponent();
  }

  @Override
  public Context getContext() {
    if (super.getContext() == null && !hiltContextChecked) {
      return null;
    }

    ensureComponentContext();
    return componentContext;
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }

  /** Gets the component manager. */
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

  /** Creates the component manager. */
  protected FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }

  /** Inject the Fragment when the Fragment is attached. */
  protected void injectIfNeeded() {
    if (!injected) {
      injected = true;
      ((ProfileFragmentInjector) generatedComponent()).injectTimesheetListFragment((TimesheetListFragment) UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Runs after the super call, which may already have run the Activity overload; in that case
    // both steps find their work done and return.
    ensureComponentContext();
    injectIfNeeded();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater superLayoutInflater = super.onGetLayoutInflater(savedInstanceState);
    // The wrapper is built around the inflater rather than the host context, so views inflated for
    // this fragment resolve its component.
    return superLayoutInflater
        .cloneInContext(FragmentComponentManager.createContextWrapper(superLayoutInflater, this));
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Attaching again to a different activity is not supported.
    ContextWrapper wrapper = componentContext;
    Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments"
        + " should not be retained.");
    ensureComponentContext();
    injectIfNeeded();
  }
}
