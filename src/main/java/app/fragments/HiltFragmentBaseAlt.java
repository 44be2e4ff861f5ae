package app.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.flags.FragmentGetContextFix;


/**
 * Base fragment that injects itself once on attach and returns a wrapped context from
 * getContext().
 */
abstract class HiltFragmentBaseAlt extends Fragment implements GeneratedComponentManager<Object> {
	// Created lazily by getComponentManager().
	private volatile FragmentComponentManager componentManager;

	// Wrapped context returned from getContext().
	private ContextWrapper contextWrapper;
	/**
	 * Set together with contextWrapper and never recomputed after that.
	 */
	private boolean hasBaseContext;

	// Lock for the lazy creation of the component manager.
	private final Object componentLock = new Object();

	// Boolean to guard against injecting this fragment more than once.
	private boolean injected = false;

	private void ensureContextInitialized() {
		if(contextWrapper == null) {
			contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
			hasBaseContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
		}
	}

	/**
	 * Double-checked locking on a volatile field means at most one manager is created.
	 */
	public final FragmentComponentManager getComponentManager() {
		if(componentManager == null) {
			synchronized(componentLock) {
				if(componentManager == null) {
					componentManager = createComponentManager();
				}
			}
		}

		return componentManager;
	}

	/** Returns the ComponentManager for this. */
	protected FragmentComponentManager createComponentManager() {
		return new FragmentComponentManager(this);
	}

	/** Injects this fragment once through the generated component. */
	protected void inject() {
		// The flag is set first, so a repeated onAttach or a re-entrant call skips injection.
		if(!injected) {
			injected = true;
			// The result of generatedComponent() must implement ChatFragmentListener, or this cast throws
			// ClassCastException.
			final ChatFragmentListener listener = ((ChatFragmentListener)generatedComponent());
			listener.injectChatFragment((ChatFragment)UnsafeCasts.unsafeCast(this));
		}
	}

	/** Returns the generated component for this. */
	@Override
	public final Object generatedComponent() {
		return getComponentManager().generatedComponent();
	}

	@Nullable
	@Override
	public Context getContext() {
		// Before attach this returns null unless hasBaseContext was already set.
		if(super.getContext() == null && !hasBaseContext) {
			return null;
		}
		// The wrapper is created once and reused on every later call.
		ensureContextInitialized();
		return contextWrapper;
	}

	@NonNull
	@Override
	public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
		return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
	}

	@Override
	@CallSuper
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		ensureContextInitialized();
		// Injection happens only after the context wrapper is ready.
		inject();
	}

	@Override
	@NonNull
	public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
		LayoutInflater layoutInflater = super.onGetLayoutInflater(savedInstanceState);
		return layoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(layoutInflater, this));
	}

	@Deprecated
	@CallSuper
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Fails when attached again with the context of a different activity.
		Preconditions.checkState(
				contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity,
				"onAttach called multiple times with different Context! Hilt Fragments should not be retained.");

		ensureContextInitialized();
		inject();
	}
}
