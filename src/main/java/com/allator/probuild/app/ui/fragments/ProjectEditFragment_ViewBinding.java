/*
 * Connects ProjectEditFragment's six view fields to views in the inflated layout by ID and clears
 * them on unbind. Each lookup fails if the view is missing, and the quoted field name identifies
 * which one. The target is nulled before the fields, so a second unbind throws
 * IllegalStateException.
 */
package com.allator.probuild.app.ui.fragments;

import android.view.View;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.allator.probuild.R;
import com.allator.probuild.app.ui.widget.ProgressBarLayout;
import com.allator.probuild.app.ui.widget.TextInputValidatorLayout;

public class ProjectEditFragment_ViewBinding implements Unbinder {
  private ProjectEditFragment target;

  public ProjectEditFragment_ViewBinding(ProjectEditFragment target, View source) {
    this.target = target;

    target.progressLayout = Utils.findRequiredViewAsType(source, R.id.progress_layout, "field 'progressLayout'", ProgressBarLayout.class);
    target.nameLayout = Utils.findRequiredViewAsType(source, R.id.name_layout, "field 'nameLayout'", TextInputValidatorLayout.class);
    target.descriptionLayout = Utils.findRequiredViewAsType(source, R.id.description_layout, "field 'descriptionLayout'", TextInputValidatorLayout.class);
    // These three fields are typed as plain View, so they are looked up without a type check.
    target.statusLayout = Utils.findRequiredView(source, R.id.status_layout, "field 'statusLayout'");
    target.clientLayout = Utils.findRequiredView(source, R.id.client_layout, "field 'clientLayout'");
    target.mapLayout = Utils.findRequiredView(source, R.id.map_layout, "field 'mapLayout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ProjectEditFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressLayout = null;
    target.nameLayout = null;
    target.descriptionLayout = null;
    target.statusLayout = null;
    target.clientLayout = null;
    target.mapLayout = null;
  }
}
