package com.allator.probuild.app.ui;

import android.content.Context;

import app.ui.injection.TeamLogoCreateInjector;

public abstract class TeamLogoCreateActivityBase extends AuthActivity {
    private boolean injected14 = false;

    TeamLogoCreateActivityBase() {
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
     * This overrides inject() without calling super. Each constructor level's listener reaches
     * this method; only the first call injects.
     */
    @Override
    protected void inject() {
        if (!injected14) {
            injected14 = true;
            ((TeamLogoCreateInjector) ((va.c_2) va.e_2.a(this)).S()).injectTeamLogoCreateActivity((TeamLogoCreateActivity) va.e_2.a(this));
        }
    }
}
