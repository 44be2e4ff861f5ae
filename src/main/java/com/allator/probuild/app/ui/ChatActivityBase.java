package com.allator.probuild.app.ui;

import android.content.Context;

import injection.ChatActivityInjector;

abstract class ChatActivityBase extends AuthActivity {
    private boolean injected4 = false;

    ChatActivityBase() {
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
     * This overrides inject() without calling super. Listeners from every constructor in the chain
     * land here; the flag makes calls after the first do nothing.
     */
    @Override
    protected void inject() {
        if (!injected4) {
            injected4 = true;
            ((ChatActivityInjector) ((va.c_2) va.e_2.a(this)).S()).injectChatActivity((ChatActivity) va.e_2.a(this));
        }
    }
}
