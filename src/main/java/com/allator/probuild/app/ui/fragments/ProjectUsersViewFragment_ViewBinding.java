/*
 * Binds ProjectUsersViewFragment's progress layout, recycler and empty view from the inflated
 * layout onto the fragment's fields.
 */
package com.allator.probuild.app.ui.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.allator.probuild.R;
import com.allator.probuild.app.ui.widget.ProgressBarLayout;

public class ProjectUsersViewFragment_ViewBinding implements Unbinder {
    public ProjectUsersViewFragment_ViewBinding(ProjectUsersViewFragment target, View source) {
        // ButterKnife's Utils throws IllegalStateException for a missing or mistyped view, so
        // mismatches fail at bind time.
        target.progressLayout = Utils.findRequiredViewAsType(
                source, R.id.progress_layout, "field 'progressLayout'",
                ProgressBarLayout.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'",
                RecyclerView.class);
        target.emptyView = Utils.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
    }

    /**
     * No fragment reference is kept, so unbind has nothing to clear and the fields stay assigned.
     */
    @Override
    public void unbind() {
    }
}
