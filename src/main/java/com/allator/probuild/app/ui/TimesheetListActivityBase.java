/*
 * Overrides DateRangePagerActivity's injection for TimesheetListActivity: inject() casts this
 * activity's component to TimesheetListInjector and calls injectTimesheetListActivity with this
 * instance, once.
 */
package com.allator.probuild.app.ui;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import app.ui.injection.TimesheetListInjector;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

abstract class TimesheetListActivityBase extends DateRangePagerActivity {
    private boolean injected = false;

    TimesheetListActivityBase() {
        super();
        registerContextListener();
    }

    private void registerContextListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                inject();
            }
        });
    }

    /**
     * PagerActivityBase also registers a listener that calls inject(). Because inject() is
     * virtual, both calls land here, and the flag lets only the first one reach the component.
     */
    @Override
    protected void inject() {
        if (!injected) {
            injected = true;
            ((TimesheetListInjector) ((GeneratedComponentManager<?>) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectTimesheetListActivity((TimesheetListActivity) UnsafeCasts.unsafeCast(this));
        }
    }
}
