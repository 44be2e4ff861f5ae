package com.allator.probuild.app.ui;

import android.content.Context;

import app.ui.injection.ChatListInjector;

abstract class ComponentActivityBase extends UpdateCheckActivity {
    private boolean injected2 = false;

    ComponentActivityBase() {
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
     * This replaces the inherited inject() without calling it. Every constructor level's listener
     * ends up here, and the flag lets only the first call inject.
     */
    @Override
    protected void inject() {
        if (!injected2) {
            injected2 = true;
            ((ChatListInjector)((va.c_2)va.e_2.a(this)).S()).injectAuthActivity((AuthActivity)va.e_2.a(this));
        }
    }
}
