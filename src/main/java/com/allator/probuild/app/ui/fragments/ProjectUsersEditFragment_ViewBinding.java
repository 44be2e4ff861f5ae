/*
 * Binds ProjectUsersEditFragment's progress layout, recycler and empty view from the inflated
 * layout onto its fields. unbind clears those fields again.
 */
package com.allator.probuild.app.ui.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.allator.probuild.R;
import com.allator.probuild.app.ui.widget.ProgressBarLayout;

public class ProjectUsersEditFragment_ViewBinding implements Unbinder {
    private ProjectUsersEditFragment target;

    public ProjectUsersEditFragment_ViewBinding(ProjectUsersEditFragment target, View source) {
        this.target = target;

        // ButterKnife's Utils throws IllegalStateException if the id is missing or the view has
        // the wrong type, so layout mismatches fail at bind time.
        target.progressLayout = Utils.findRequiredViewAsType(
                source, R.id.progress_layout, "field 'progressLayout'",
                ProgressBarLayout.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'",
                RecyclerView.class);
        target.emptyView = Utils.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
    }

    @Override
    public void unbind() {
        ProjectUsersEditFragment target = this.target;
        // Setting target to null before clearing the fields makes a second unbind fail rather than
        // pass silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields stops the fragment from holding its views after onDestroyView.
        target.progressLayout = null;
        target.recyclerView = null;
        target.emptyView = null;
    }
}
