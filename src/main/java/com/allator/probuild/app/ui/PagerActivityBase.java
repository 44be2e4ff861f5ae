package com.allator.probuild.app.ui;

import android.content.Context;

import app.ui.injection.ViewInjector;

abstract class PagerActivityBase extends AuthActivity {
    private boolean injected15 = false;

    PagerActivityBase() {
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
     * This overrides inject() without calling super. Every constructor's listener dispatches here;
     * the flag makes repeated calls do nothing.
     */
    @Override
    protected void inject() {
        if (!injected15) {
            injected15 = true;
            ((ViewInjector)((va.c_2)va.e_2.a(this)).S()).injectDateRangePagerActivity((DateRangePagerActivity) va.e_2.a(this));
        }
    }
}
