package com.allator.probuild.app.ui;

import android.content.Context;

import app.ui.injection.AvatarCreateInjector;

public abstract class AvatarCreateActivityBase extends AuthActivity {
    private boolean injected3 = false;

    AvatarCreateActivityBase() {
        super();
        registerContextListener();
    }

    private void registerContextListener() {
        // Injects this activity as soon as a Context is available.
        addOnContextAvailableListener(new c.b_2() {
            @Override
            public void a(Context context) {
                inject();
            }
        });
    }

    /**
     * This overrides the inherited inject() and does not call super. The listeners registered by
     * each constructor all reach it, and the flag keeps injection to one pass.
     */
    @Override
    protected void inject() {
        if (!injected3) {
            injected3 = true;
            ((AvatarCreateInjector)((va.c_2)va.e_2.a(this)).S()).injectAvatarCreateActivity((AvatarCreateActivity)va.e_2.a(this));
        }
    }
}
