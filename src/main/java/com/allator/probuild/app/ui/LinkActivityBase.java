package com.allator.probuild.app.ui;

import android.content.Context;

import app.ui.injection.LinkActivityInjector;

public abstract class LinkActivityBase extends UpdateCheckActivity {
    private boolean injected5 = false;

    LinkActivityBase() {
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
     * This replaces the inherited inject(). Every ancestor's listener dispatches here, and the
     * flag makes sure injection happens only once.
     */
    @Override
    protected void inject() {
        if (!injected5) {
            injected5 = true;
            ((LinkActivityInjector) ((va.c_2) va.e_2.a(this)).S()).injectLinkActivity((LinkActivity) va.e_2.a(this));
        }
    }
}
