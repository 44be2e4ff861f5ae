package com.allator.probuild.app.ui;

import android.content.Context;

import injection.NewUserActivityInjector;

abstract class NewUserActivityBase extends UpdateCheckActivity {
    private boolean injected9 = false;

    NewUserActivityBase() {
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
     * This replaces the inherited inject(). All constructor-level listeners reach it, and the flag
     * keeps injection to a single call.
     */
    @Override
    protected void inject() {
        if (!injected9) {
            injected9 = true;
            ((NewUserActivityInjector) ((va.c_2) va.e_2.a(this)).S()).injectNewUserActivity((NewUserActivity) va.e_2.a(this));
        }
    }
}
