/*
 * Connects a TimesheetRootEditFragment to its views. The constructor sets five fields (a loading
 * layout, a recycler view, an overlay view and two floating action buttons) from calls given the
 * source view, a resource id and a field description. Unbind sets the same five fields back to
 * null.
 */
package com.allator.probuild.app.ui.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.allator.probuild.R;
import com.allator.probuild.app.ui.widget.ProgressBarLayout;

public class TimesheetRootEditFragment_ViewBinding implements Unbinder {
    private TimesheetRootEditFragment target;

    public TimesheetRootEditFragment_ViewBinding(TimesheetRootEditFragment target, View source) {
        this.target = target;

        target.loadingLayout = q4.c_2.c(source, R.id.loading_layout, "field 'loadingLayout'", ProgressBarLayout.class);
        target.recyclerView = q4.c_2.c(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        // The overlay is stored as a plain View, and its call passes no class argument, unlike the
        // typed fields.
        target.overlay = q4.c_2.b(source, R.id.overlay, "field 'overlay'");
        target.expandMoreFab = q4.c_2.c(source, R.id.expand_more, "field 'expandMoreFab'", FloatingActionButton.class);
        target.expandLessFab = q4.c_2.c(source, R.id.expand_less, "field 'expandLessFab'", FloatingActionButton.class);
    }

    @Override
    public void unbind() {
        TimesheetRootEditFragment target = this.target;
        // Nulling target before clearing the fields lets a repeated unbind throw
        // IllegalStateException instead of clearing them twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.loadingLayout = null;
        target.recyclerView = null;
        target.overlay = null;
        target.expandMoreFab = null;
        target.expandLessFab = null;
    }
}
