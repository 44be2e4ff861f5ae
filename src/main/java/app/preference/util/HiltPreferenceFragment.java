package app.preference.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import com.allator.probuild.app.settings.ui.SettingsGeneralFragment;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.flags.FragmentGetContextFix;


/**
 * Hilt base for SettingsGeneralFragment: it wraps the context, clones the inflater and injects
 * fields once on attach.
 */
public abstract class HiltPreferenceFragment extends androidx.preference.PreferenceFragmentCompat implements GeneratedComponentManager<Object> {

    // ContextWrapper for Hilt's view injection.
  private ContextWrapper contextWrapper;

  /**
   * Read from the base context once, together with the wrapper. When true, getContext skips its
   * null check on the base context.
   */
  private boolean disableGetContextFix;

  // Lazily initialized in componentManager().
  private volatile FragmentComponentManager componentManager;
  private final Object componentManagerLock = new Object();
  /**
   * Creates the context wrapper for Hilt's view injection the first time it is needed.
   */
  private void initContextWrapper() {
    // Only the first call builds the wrapper, so both onAttach overloads can call this safely in
    // either order.
    if (contextWrapper == null) {
      contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  /**
   * Generated component for Hilt's injection.
   */
  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  /**
   * Creates the ComponentManager used to store Hilt's Fragment component.
   */
  protected FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }

  /**
   * Returns (and lazily creates) the ComponentManager used to store Hilt's Fragment component.
   *
   * <p>This method is lazy and thread safe.
   */
  public final FragmentComponentManager componentManager() {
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
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }

  // Set once the fields have been injected.
  private boolean injected = false;

  /**
   * The flag limits injection to one run, since both onAttach overloads call this.
   */
  protected void injectInternal() {
    if (!injected) {
      injected = true;
      ((SettingsGeneralFragmentInjector) generatedComponent()).inject((SettingsGeneralFragment) UnsafeCasts.unsafeCast(this));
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
    // Views inflated by this fragment get the context from FragmentComponentManager.c, not the plain one.
    return layoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(layoutInflater, this));
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // On a repeated attach, the existing wrapper must belong to this same activity.
    Preconditions.checkState(
        contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments "
            + "should not be retained.");
    initContextWrapper();
    injectInternal();
  }
}
