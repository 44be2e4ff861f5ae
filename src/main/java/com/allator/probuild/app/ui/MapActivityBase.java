package com.allator.probuild.app.ui;

import android.content.Context;

import injection.MapActivityInjector;

abstract class MapActivityBase extends AuthActivity {
    private boolean injected7 = false;

    MapActivityBase() {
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
     * This replaces the inherited inject(). All registered listeners call here, and the flag turns
     * repeated calls into no-ops.
     */
    @Override
    protected void inject() {
        if (!injected7) {
            injected7 = true;
            ((MapActivityInjector) ((va.c_2) va.e_2.a(this)).S()).injectMapActivity((MapActivity) va.e_2.a(this));
        }
    }
}
