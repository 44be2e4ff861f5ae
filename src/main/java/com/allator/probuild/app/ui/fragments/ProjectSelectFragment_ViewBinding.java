/*
 * Connects a ProjectSelectFragment to its views. The constructor sets six of the fragment's view
 * fields, each from a call given the source view, a resource id and a field description. Unbind
 * sets all six back to null.
 */
package com.allator.probuild.app.ui.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.allator.probuild.R;
import com.allator.probuild.app.ui.widget.ProgressBarLayout;

public class ProjectSelectFragment_ViewBinding implements Unbinder {
    private ProjectSelectFragment target;

    public ProjectSelectFragment_ViewBinding(ProjectSelectFragment target, View source) {
        // The target is kept so that unbind can find the fragment whose fields it must clear.
        this.target = target;

        target.progressLayout = q4.c_2.c(source, R.id.progress_layout, "field 'progressLayout'", ProgressBarLayout.class);
        target.filterBar = q4.c_2.b(source, R.id.filter_bar, "field 'filterBar'");
        target.recyclerView = q4.c_2.c(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.emptyView = q4.c_2.c(source, R.id.empty_view, "field 'emptyView'", LinearLayout.class);
        target.emptyMessageText = q4.c_2.c(source, R.id.empty_message, "field 'emptyMessageText'", TextView.class);
        target.searchingLayout = q4.c_2.c(source, R.id.searching_layout, "field 'searchingLayout'", ProgressBarLayout.class);
    }

    @Override
    public void unbind() {
        ProjectSelectFragment target = this.target;
        // Clearing target before nulling the fields means a second unbind finds null and throws,
        // so each binding is released only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.progressLayout = null;
        target.filterBar = null;
        target.recyclerView = null;
        target.emptyView = null;
        target.emptyMessageText = null;
        target.searchingLayout = null;
    }
}
