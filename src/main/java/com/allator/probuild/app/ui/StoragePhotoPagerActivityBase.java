package com.allator.probuild.app.ui;

import android.content.Context;

import app.ui.injection.StoragePhotoPagerInjector;

public abstract class StoragePhotoPagerActivityBase extends AuthActivity {
    private boolean injected11 = false;

    StoragePhotoPagerActivityBase() {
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
     * This replaces the inherited inject() and does not call super. Listeners from each
     * constructor level reach it, and the flag allows only one injection.
     */
    @Override
    protected void inject() {
        if (!injected11) {
            injected11 = true;
            ((StoragePhotoPagerInjector) ((va.c_2) va.e_2.a(this)).S()).injectStoragePhotoPagerActivity((StoragePhotoPagerActivity) va.e_2.a(this));
        }
    }
}
