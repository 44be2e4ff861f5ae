/*
 * Hooks a UserProfilePreviewFragment up to its Hilt component. The first attach wraps the host
 * context, a later attach from another activity is rejected, and the fragment is injected a single
 * time. generatedComponent() goes through a component manager built lazily on demand. getContext()
 * and onGetLayoutInflater() return the wrapped context, so inflated views and lookups find the
 * component.
 */
package com.allator.probuild.app.users.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

/**
 * The Hilt base of UserProfilePreviewFragment, as CollectionWatcher is UserInviteFragment's: its component context
 * and the view model factory that hands its view model the component's services.
 */
public abstract class PermissionRequestContract extends Fragment implements GeneratedComponentManager<Object> {

  private ContextWrapper componentContext;

  private boolean disableGetContext;

  /**
   * Being volatile lets the check outside the lock see the manager only after its construction has
   * finished.
   */
  private volatile FragmentComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  private boolean injected = false;

  PermissionRequestContract() {
  }

  public final FragmentComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        // Testing again inside the lock means two threads racing past the outer check still leave
        // exactly one manager.
        if (componentManager == null) {
          componentManager = new FragmentComponentManager(this);
        }
      }
    }
    return componentManager;
  }

  protected void inject() {
    if (!injected) {
      // It is set ahead of injection and never reset, so the other onAttach overload and any later
      // attach find it true and skip.
      injected = true;
      ((UserProfilePreviewFragmentInjector) generatedComponent()).injectUserProfilePreviewFragment((UserProfilePreviewFragment) UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public Context getContext() {
    // This returns null while detached, but only with the fix flag false. With the flag true, the
    // wrapper made at first attach is still returned after detach.
    if (super.getContext() == null && !disableGetContext) {
      return null;
    }
    initializeContext();
    return componentContext;
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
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
    // The cloned inflater uses the component wrapper, so inflated views see that wrapper as their
    // context.
    return layoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(layoutInflater, this));
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper wrapper = componentContext;
    // When a wrapper exists and maps to some other activity, this fails, since that instance was
    // kept past its first host.
    Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments" + " should not be retained.");
    initializeContext();
    inject();
  }

  private void initializeContext() {
    if (componentContext == null) {
      // This reads the superclass context, because this class's getContext() would recurse through
      // initializeContext().
      componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      disableGetContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }
}
