package com.allator.probuild.app.ui;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import app.ui.injection.ActivityInjector;

/**
 * Creates the component manager lazily and injects this activity once, before subclass onCreate
 * code reads injected fields.
 */
abstract class ComponentManagedActivity extends AppCompatActivity
        implements va.c_2 {

    /**
     * Volatile so that the double-checked read in getComponentManager sees a fully built instance.
     */
    private volatile ta.a_2 cachedComponentManager;
    private final Object componentManagerLock = new Object();
    private ta.g_2 componentManager;
    private boolean injected = false;

    ComponentManagedActivity() {
        super();
        registerContextListener();
    }

    private void registerContextListener() {
        // Injects this activity as soon as a Context is available.
        addOnContextAvailableListener(
                new c.b_2() {
                    @Override
                    public void a(Context context) {
                        inject();
                    }
                });
    }

    private void initComponentManager() {
        // Only runs when the Application implements va.b_2. Otherwise componentManager stays null,
        // and onDestroy allows for that.
        if (getApplication() instanceof va.b_2) {
            componentManager = getComponentManager().b();
            if (componentManager.b()) {
                componentManager.c(getDefaultViewModelCreationExtras());
            }
        }
    }

    /**
     * Created exactly once, even when several threads call this at the same time.
     */
    public final ta.a_2 getComponentManager() {
        if (cachedComponentManager == null) {
            synchronized (componentManagerLock) {
                if (cachedComponentManager == null) {
                    cachedComponentManager = createComponentManager();
                }
            }
        }
        return cachedComponentManager;
    }

    /**
     * Creates the component manager.
     */
    protected ta.a_2 createComponentManager() {
        return new ta.a_2(this);
    }

    protected void inject() {
        // The context listener can call this more than once; the flag limits injection to the
        // first call.
        if (!injected) {
            injected = true;
            ((ActivityInjector) S()).injectUpdateCheckActivity((UpdateCheckActivity) va.e_2.a(this));
        }
    }

    @Override
    public final Object S() {
        return getComponentManager().S();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return sa.a_2.a(
                this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initComponentManager();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (componentManager != null) {
            componentManager.a();
        }
    }

}
