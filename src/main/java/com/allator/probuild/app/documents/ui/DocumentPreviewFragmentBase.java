/*
 * Ties DocumentPreviewFragment into Hilt dependency injection. Attachment creates a single context
 * wrapper, the FragmentComponentManager is built lazily on first request, and
 * DocumentPreviewFragmentInjector injects the fragment once. Both getContext and the layout
 * inflater use that wrapper, and the default ViewModel factory goes through Hilt.
 */
package com.allator.probuild.app.documents.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.document.args.DocumentPreviewFragmentInjector;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

public abstract class DocumentPreviewFragmentBase extends Fragment implements GeneratedComponentManager {
  private ContextWrapper contextWrapper;

  private boolean contextReady;

  /**
   * Volatile so that a manager published by one thread is seen fully built by other threads in the
   * unlocked check of getComponentManager.
   */
  private volatile FragmentComponentManager componentManager;

  private final Object componentLock = new Object();

  private boolean injected = false;

  DocumentPreviewFragmentBase() {
  }

  private void initContext() {
    if (contextWrapper == null) {
      contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      contextReady = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  /**
   * The field is checked again inside the lock, so two threads racing here still end up with one
   * manager.
   */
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

  protected FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }

  /**
   * Inject the Fragment if not done already.
   */
  protected void injectFragment() {
    // One attach can reach both onAttach overloads, so the flag, raised before injecting, makes
    // the second call a no-op; a failed injection stays marked as done.
    if (!injected) {
      injected = true;
      ((DocumentPreviewFragmentInjector) generatedComponent()).injectDocumentPreviewFragment((DocumentPreviewFragment) UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  @Override
  public Context getContext() {
    // Before the first attach, or after detach with contextReady false, the base context is null
    // and so is the result; otherwise the wrapper from the first attach is returned.
    if (super.getContext() == null && !contextReady) {
      return null;
    }
    initContext();
    return contextWrapper;
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    initContext();
    injectFragment();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
  }

  @SuppressWarnings("deprecation")
  @Override
  public void onAttach(Activity activity) {
    // super.onAttach runs first; the check then compares against the wrapper left by any earlier
    // attach, since initContext never replaces it.
    super.onAttach(activity);

    // A fragment must not be attached again to a different activity.
    Preconditions.checkState(contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");

    initContext();
    injectFragment();
  }
}
