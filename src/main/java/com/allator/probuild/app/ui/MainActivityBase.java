package com.allator.probuild.app.ui;

import android.content.Context;

import app.ui.injection.MainActivityInjector;

public abstract class MainActivityBase extends AuthActivity {
    private boolean injected6 = false;

    MainActivityBase() {
        super();
        registerContextListener();
    }

    private void registerContextListener() {
        addOnContextAvailableListener(new c.b_2() {
            @Override
            public void a(Context context) {
                inject();
            }
        });
    }

    /**
     * This overrides inject() without calling super. Each constructor's listener reaches this
     * method; only the first call injects.
     */
    @Override
    protected void inject() {
        if (!injected6) {
            injected6 = true;
            ((MainActivityInjector) ((va.c_2) va.e_2.a(this)).S()).injectMainActivity((MainActivity) va.e_2.a(this));
        }
    }
}
