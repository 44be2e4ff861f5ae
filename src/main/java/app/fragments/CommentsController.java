package app.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceScreen;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.flags.FragmentGetContextFix;


/**
 * Base for ImpersonationSettingsFragment, written in the form of HiltPreferenceFragment: on attach it
 * casts UnsafeCasts.unsafeCast(this) to that class and has the component inject it. It also switches
 * all of the screen's preferences on or off, and tells whether the screen's feature is available.
 */
public abstract class CommentsController extends BasePreferenceFragment
    implements GeneratedComponentManager<Object> {

  private ContextWrapper componentContext;
  private boolean hiltContextChecked;
  /**
   * Volatile so a thread that skips the lock in getComponentManager sees a fully built manager.
   */
  private volatile FragmentComponentManager componentManager;

  private final Object componentLock = new Object();
  private boolean injected = false;
  private void ensureComponentContext() {
    // Computed once. hiltContextChecked is recorded from the same super context at the same
    // moment.
    if (componentContext == null) {
      componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      hiltContextChecked = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }
  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  @Override
  public Context getContext() {
    // Returns null only while nothing has set the flag. After that, the cached wrapper is returned
    // even when super has no context.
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
        // Double-checked locking: createComponentManager runs at most once per instance, even with
        // concurrent callers.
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
      // Set before the call, so injection runs at most once when both onAttach overloads fire, and
      // is not retried if it throws.
      injected = true;
      ImpersonationSettingsInjector component = (ImpersonationSettingsInjector) generatedComponent();
      ImpersonationSettingsFragment fragment = (ImpersonationSettingsFragment) UnsafeCasts.unsafeCast(this);
      component.injectImpersonationSettingsFragment(fragment);
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Runs after super.onAttach so super.getContext() is available when the wrapper is built.
    ensureComponentContext();
    injectIfNeeded();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater superLayoutInflater = super.onGetLayoutInflater(savedInstanceState);
    return superLayoutInflater
        .cloneInContext(FragmentComponentManager.createContextWrapper(superLayoutInflater, this));
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Attaching again to a different activity is not supported.
    ContextWrapper wrapper = componentContext;
    // Passes on the first attach, when no wrapper exists yet.
    Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments"
        + " should not be retained.");
    ensureComponentContext();
    injectIfNeeded();
  }

  /** Enables or disables every preference of the screen. */
  protected void setAllEnabled(boolean enabled) {
    PreferenceScreen screen = getPreferenceScreen();
    for (int i = 0; i < screen.getPreferenceCount(); i++) {
      screen.getPreference(i).setEnabled(enabled);
    }
  }

  /** The impersonation settings are a support feature: editable only in a debuggable build. */
  protected boolean isFeatureEnabled() {
    return (requireContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
  }
}
