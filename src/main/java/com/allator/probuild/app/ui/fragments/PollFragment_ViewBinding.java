/*
 * Connects PollFragment's five view fields to views in the inflated layout by ID and clears them
 * again. Each lookup fails if the view is missing or has another type, and the quoted field name
 * identifies which one in that error. PollFragment keeps the returned Unbinder and calls unbind
 * from onDestroyView.
 */
package com.allator.probuild.app.ui.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.allator.probuild.R;
import com.allator.probuild.app.ui.widget.ProgressBarLayout;

public class PollFragment_ViewBinding implements Unbinder {
  private PollFragment target;

  public PollFragment_ViewBinding(PollFragment target, View source) {
    this.target = target;

    target.progressLayout = Utils.findRequiredViewAsType(source, R.id.progress_layout, "field 'progressLayout'", ProgressBarLayout.class);
    target.pollTitleText = Utils.findRequiredViewAsType(source, R.id.poll_title, "field 'pollTitleText'", TextView.class);
    target.pollMessageText = Utils.findRequiredViewAsType(source, R.id.poll_message, "field 'pollMessageText'", TextView.class);
    target.pollOptionsRecyclerView = Utils.findRequiredViewAsType(source, R.id.poll_options, "field 'pollOptionsRecyclerView'", RecyclerView.class);
    target.pollOtherOptionLayout = Utils.findRequiredViewAsType(source, R.id.poll_other_text_layout, "field 'pollOtherOptionLayout'", TextInputLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PollFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any second unbind call throw instead of nulling fields twice.
    this.target = null;

    target.progressLayout = null;
    target.pollTitleText = null;
    target.pollMessageText = null;
    target.pollOptionsRecyclerView = null;
    target.pollOtherOptionLayout = null;
  }
}
