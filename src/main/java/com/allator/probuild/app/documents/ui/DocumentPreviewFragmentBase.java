package com.allator.probuild.app.documents.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.document.args.DocumentPreviewFragmentInjector;

import pa.a_2;

import ta.f_2;

import va.c_2;
import va.d_2;
import va.e_2;

/**
 * Injects the fragment on first attach and wraps its context and inflater.
 */
public abstract class DocumentPreviewFragmentBase extends Fragment implements c_2 {
  private ContextWrapper contextWrapper;

  private boolean contextReady;

  private volatile f_2 componentManager;

  private final Object componentLock = new Object();

  private boolean injected = false;

  DocumentPreviewFragmentBase() {
  }

  /**
   * Runs once; later calls keep the first wrapper and contextReady.
   */
  private void initContext() {
    if (contextWrapper == null) {
      contextWrapper = f_2.b(super.getContext(), this);
      contextReady = a_2.a(super.getContext());
    }
  }

  /**
   * The volatile field lets the unlocked check see a finished manager, so only one is built.
   */
  public final f_2 getComponentManager() {
    if (componentManager == null) {
      synchronized (componentLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  protected f_2 createComponentManager() {
    return new f_2(this);
  }

  /**
   * Inject the Fragment if not done already.
   */
  protected void injectFragment() {
    // Set before injecting, so injection never repeats, even after a throw.
    if (!injected) {
      injected = true;
      ((DocumentPreviewFragmentInjector) S()).injectDocumentPreviewFragment((DocumentPreviewFragment) e_2.a(this));
    }
  }

  @Override
  public final Object S() {
    return getComponentManager().S();
  }

  @Override
  public Context getContext() {
    // Null only while no context is attached and contextReady is false.
    if (super.getContext() == null && !contextReady) {
      return null;
    }
    initContext();
    return contextWrapper;
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return sa.a_2.b(this, super.getDefaultViewModelProviderFactory());
  }

  @Override
  public void onAttach(Context context) {
    // When hosted by an activity, the androidx super call also runs onAttach(Activity), so the
    // guards below may find setup done.
    super.onAttach(context);
    initContext();
    injectFragment();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    return inflater.cloneInContext(f_2.c(inflater, this));
  }

  @SuppressWarnings("deprecation")
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    // A fragment must not be attached again to a different activity.
    d_2.c(contextWrapper == null || f_2.d(contextWrapper) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");

    initContext();
    injectFragment();
  }
}
