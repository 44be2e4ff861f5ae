package com.allator.probuild.app.ui;

import android.content.Context;

import app.ui.injection.TimesheetListInjector;

abstract class TimesheetListActivityBase extends DateRangePagerActivity {
    private boolean injected16 = false;

    TimesheetListActivityBase() {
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
     * This replaces DateRangePagerActivity's inherited inject() without calling it. All listeners
     * reach here, and the flag allows only one injection.
     */
    @Override
    protected void inject() {
        if (!injected16) {
            injected16 = true;
            ((TimesheetListInjector) ((va.c_2) va.e_2.a(this)).S()).injectTimesheetListActivity((TimesheetListActivity) va.e_2.a(this));
        }
    }
}
