package app.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import va.e_2;

/**
 * Base for TimesheetDetailFragment. Injection casts e_2.a(this) to it, so another subclass fails
 * with ClassCastException on attach.
 */
abstract class HiltScreenFragmentBase extends Fragment implements va.c_2 {

  private ContextWrapper componentContext;
  private boolean hiltContextChecked;
  /**
   * Volatile so a thread that skips the lock sees a fully built manager.
   */
  private volatile ta.f_2 componentManager;

  private final Object componentLock = new Object();
  private boolean injected = false;
  private void ensureComponentContext() {
    // Computed once. hiltContextChecked comes from the same super context at that moment.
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
    // Null only while the flag is unset. Afterwards the cached wrapper is returned even without a
    // super context.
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
        // Double-checked locking keeps createComponentManager to one call per instance.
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
      // Set before injecting, so both onAttach overloads inject once, with no retry if it throws.
      injected = true;
      ((DefaultsFragmentMembersInjector) S()).injectMembers((TimesheetDetailFragment) e_2.a(this));
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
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
    // The first attach always passes, because no wrapper exists yet.
    va.d_2.c(wrapper == null || ta.f_2.d(wrapper) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments"
        + " should not be retained.");
    ensureComponentContext();
    injectIfNeeded();
  }
}
