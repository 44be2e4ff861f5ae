package app.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import va.e_2;

/**
 * Base for SubscriptionPreferencesFragment. On attach it casts e_2.a(this) to that class, so any
 * other subclass fails with ClassCastException there.
 */
public abstract class HiltPreferenceFragment extends BasePreferenceFragment
    implements va.c_2 {

  private ContextWrapper componentContext;
  private boolean hiltContextChecked;
  /**
   * Volatile so a thread that skips the lock in getComponentManager sees a fully built manager.
   */
  private volatile ta.f_2 componentManager;

  private final Object componentLock = new Object();
  private boolean injected = false;
  private void ensureComponentContext() {
    // Computed once. hiltContextChecked is recorded from the same super context at the same
    // moment.
    if (componentContext == null) {
      componentContext = ta.f_2.b(super.getContext(), this);
      hiltContextChecked = pa.a_2.a(super.getContext());
    }
  }
  @Override
  public final Object S() {
    return getComponentManager().S();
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
    return sa.a_2.b(this, super.getDefaultViewModelProviderFactory());
  }

  /** Gets the component manager. */
  public final ta.f_2 getComponentManager() {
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
  protected ta.f_2 createComponentManager() {
    return new ta.f_2(this);
  }

  /** Inject the Fragment when the Fragment is attached. */
  protected void injectIfNeeded() {
    if (!injected) {
      // Set before the call, so injection runs at most once when both onAttach overloads fire, and
      // is not retried if it throws.
      injected = true;
      PreferenceFragmentComponent component = (PreferenceFragmentComponent) S();
      SubscriptionPreferencesFragment fragment = (SubscriptionPreferencesFragment) e_2.a(this);
      component.injectSubscriptionPreferencesFragment(fragment);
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
        .cloneInContext(ta.f_2.c(superLayoutInflater, this));
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Attaching again to a different activity is not supported.
    ContextWrapper wrapper = componentContext;
    // Passes on the first attach, when no wrapper exists yet.
    va.d_2.c(wrapper == null || ta.f_2.d(wrapper) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments"
        + " should not be retained.");
    ensureComponentContext();
    injectIfNeeded();
  }
}
