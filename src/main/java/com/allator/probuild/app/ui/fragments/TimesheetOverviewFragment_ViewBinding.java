/*
 * Connects a TimesheetOverviewFragment to its coordinator layout, progress layout and recycler
 * view. The constructor fills the three fields from calls given the source view and a resource id,
 * and unbind nulls them.
 */
package com.allator.probuild.app.ui.fragments;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.allator.probuild.R;
import com.allator.probuild.app.ui.widget.ProgressBarLayout;

public class TimesheetOverviewFragment_ViewBinding implements Unbinder {
    private TimesheetOverviewFragment target;

    public TimesheetOverviewFragment_ViewBinding(TimesheetOverviewFragment target, View source) {
        this.target = target;

        target.coordinatorLayout = q4.c_2.c(source, R.id.coordinator_layout, "field 'coordinatorLayout'", CoordinatorLayout.class);
        target.progressLayout = q4.c_2.c(source, R.id.progress_layout, "field 'progressLayout'", ProgressBarLayout.class);
        target.recyclerView = q4.c_2.c(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        TimesheetOverviewFragment target = this.target;
        // Nulling target first makes any second unbind throw instead of clearing the fragment
        // again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.coordinatorLayout = null;
        target.progressLayout = null;
        target.recyclerView = null;
    }
}
