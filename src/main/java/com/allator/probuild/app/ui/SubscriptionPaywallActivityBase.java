package com.allator.probuild.app.ui;

import android.content.Context;

import app.ui.injection.SubscriptionPaywallInjector;

public abstract class SubscriptionPaywallActivityBase extends AuthActivity {
    private boolean injected13 = false;

    SubscriptionPaywallActivityBase() {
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
     * This replaces the inherited inject(). Every ancestor constructor's listener lands here, and
     * the flag ensures injection happens exactly once per instance.
     */
    @Override
    protected void inject() {
        if (!injected13) {
            injected13 = true;
            ((SubscriptionPaywallInjector) ((va.c_2) va.e_2.a(this)).S()).injectSubscriptionPaywallActivity((SubscriptionPaywallActivity) va.e_2.a(this));
        }
    }
}
