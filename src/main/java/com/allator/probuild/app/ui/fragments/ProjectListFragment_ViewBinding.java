/*
 * Connects ProjectListFragment's eight view fields to views in its inflated layout and clears them
 * on unbind. The constructor looks up each view by id and requires it to be present. filterBar is
 * fetched without a type check because its field is a plain View; the others must match their
 * stated widget types. unbind clears target first and then nulls every field, so a second call
 * throws IllegalStateException instead of running again. After unbind, the fragment must not touch
 * these fields until a new binding is made for a new view.
 */
package com.allator.probuild.app.ui.fragments;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.allator.probuild.R;
import com.allator.probuild.app.ui.widget.ProgressBarLayout;

public class ProjectListFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind; unbind uses that null to detect a repeat call.
   */
  private ProjectListFragment target;

  public ProjectListFragment_ViewBinding(ProjectListFragment target, View source) {
    this.target = target;

    target.progressLayout = binding.ViewFinder.findRequiredViewAsType(source, R.ViewIds.progress_layout, "field 'progressLayout'", ProgressBarLayout.class);
    // Uses the untyped lookup, so any view type is accepted for the filter bar.
    target.filterBar = binding.ViewFinder.findRequiredView(source, R.ViewIds.filter_bar, "field 'filterBar'");
    target.filterScrollView = binding.ViewFinder.findRequiredViewAsType(source, R.ViewIds.filter_scroll_view, "field 'filterScrollView'", HorizontalScrollView.class);
    target.filterGroup = binding.ViewFinder.findRequiredViewAsType(source, R.ViewIds.filter_group, "field 'filterGroup'", RadioGroup.class);
    target.recyclerView = binding.ViewFinder.findRequiredViewAsType(source, R.ViewIds.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.emptyView = binding.ViewFinder.findRequiredViewAsType(source, R.ViewIds.empty_view, "field 'emptyView'", LinearLayout.class);
    target.emptyMessageText = binding.ViewFinder.findRequiredViewAsType(source, R.ViewIds.empty_message, "field 'emptyMessageText'", TextView.class);
    target.searchingLayout = binding.ViewFinder.findRequiredViewAsType(source, R.ViewIds.searching_layout, "field 'searchingLayout'", ProgressBarLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProjectListFragment target = this.target;
    // Stops a second unbind from running against an already cleared fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressLayout = null;
    target.filterBar = null;
    target.filterScrollView = null;
    target.filterGroup = null;
    target.recyclerView = null;
    target.emptyView = null;
    target.emptyMessageText = null;
    target.searchingLayout = null;
  }
}
