package com.allator.probuild.app.ui;

import android.content.Context;

import app.ui.injection.SubscriptionInfoInjector;

abstract class SubscriptionInfoActivityBase extends AuthActivity {
    private boolean injected12 = false;

    SubscriptionInfoActivityBase() {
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
     * This overrides inject() without calling super. The listeners from every constructor dispatch
     * here; the flag makes calls after the first do nothing.
     */
    @Override
    protected void inject() {
        if (!injected12) {
            injected12 = true;
            ((SubscriptionInfoInjector) ((va.c_2) va.e_2.a(this)).S()).injectSubscriptionInfoActivity((SubscriptionInfoActivity) va.e_2.a(this));
        }
    }
}
