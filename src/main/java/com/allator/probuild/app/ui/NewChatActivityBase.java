package com.allator.probuild.app.ui;

import android.content.Context;

import app.ui.injection.NewChatActivityInjector;

public abstract class NewChatActivityBase extends AuthActivity {
    private boolean injected8 = false;

    NewChatActivityBase() {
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
     * This overrides inject() without calling super. Listeners from every constructor level land
     * here; only the first call injects.
     */
    @Override
    protected void inject() {
        if (!injected8) {
            injected8 = true;
            ((NewChatActivityInjector) ((va.c_2) va.e_2.a(this)).S()).injectNewChatActivity((NewChatActivity) va.e_2.a(this));
        }
    }
}
