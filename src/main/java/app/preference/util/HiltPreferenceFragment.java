package app.preference.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import com.allator.probuild.app.settings.ui.SettingsGeneralFragment;

import ta.f_2;
import va.e_2;

/**
 * Hilt base for SettingsGeneralFragment: it wraps the context, clones the inflater and injects
 * fields once on attach.
 */
public abstract class HiltPreferenceFragment extends androidx.preference.c_2 implements va.c_2 {

    // ContextWrapper for Hilt's view injection.
  private ContextWrapper contextWrapper;

  /**
   * Read from the base context once, together with the wrapper. When true, getContext skips its
   * null check on the base context.
   */
  private boolean disableGetContextFix;

  // Lazily initialized in componentManager().
  private volatile f_2 componentManager;
  private final Object componentManagerLock = new Object();
  /**
   * Creates the context wrapper for Hilt's view injection the first time it is needed.
   */
  private void initContextWrapper() {
    // Only the first call builds the wrapper, so both onAttach overloads can call this safely in
    // either order.
    if (contextWrapper == null) {
      contextWrapper = f_2.b(super.getContext(), this);
      disableGetContextFix = pa.a_2.a(super.getContext());
    }
  }

  /**
   * Generated component for Hilt's injection.
   */
  @Override
  public final Object S() {
    return componentManager().S();
  }

  /**
   * Creates the ComponentManager used to store Hilt's Fragment component.
   */
  protected f_2 createComponentManager() {
    return new f_2(this);
  }

  /**
   * Returns (and lazily creates) the ComponentManager used to store Hilt's Fragment component.
   *
   * <p>This method is lazy and thread safe.
   */
  public final f_2 componentManager() {
    // Double-checked locking. The volatile field lets the unlocked read see a fully built manager.
    // The lock keeps a second one from being created.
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
   * Returns the wrapped Context; null when there is no base context, unless the getContext fix
   * is disabled.
   */
  @Override
  public Context getContext() {
    // Before attach the base context is null, so null is returned rather than building a wrapper.
    if (super.getContext() == null && !disableGetContextFix) {
      return null;
    }
    initContextWrapper();
    return contextWrapper;
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return sa.a_2.b(this, super.getDefaultViewModelProviderFactory());
  }

  // Set once the fields have been injected.
  private boolean injected = false;

  /**
   * The flag limits injection to one run, since both onAttach overloads call this.
   */
  protected void injectInternal() {
    if (!injected) {
      injected = true;
      ((SettingsGeneralFragmentInjector) S()).inject((SettingsGeneralFragment) e_2.a(this));
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    initContextWrapper();
    injectInternal();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater layoutInflater = super.onGetLayoutInflater(savedInstanceState);
    // Views inflated by this fragment get the context from f_2.c, not the plain one.
    return layoutInflater.cloneInContext(f_2.c(layoutInflater, this));
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // On a repeated attach, the existing wrapper must belong to this same activity.
    va.d_2.c(
        contextWrapper == null || f_2.d(contextWrapper) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments "
            + "should not be retained.");
    initContextWrapper();
    injectInternal();
  }
}
