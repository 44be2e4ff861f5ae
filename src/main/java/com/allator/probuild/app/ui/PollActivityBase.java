package com.allator.probuild.app.ui;

import android.content.Context;

import injection.PollActivityInjector;

abstract class PollActivityBase extends AuthActivity {
    private boolean injected10 = false;

    PollActivityBase() {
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
     * This overrides inject() without calling super. Every listener in the constructor chain calls
     * here; only the first call injects.
     */
    @Override
    protected void inject() {
        if (!injected10) {
            injected10 = true;
            ((PollActivityInjector) ((va.c_2) va.e_2.a(this)).S()).injectPollActivity((PollActivity) va.e_2.a(this));
        }
    }
}
