/*
 * Connects ProjectFragment's seven view fields to views in the inflated layout by ID and clears
 * them on unbind. Each lookup fails if the view is missing or has the wrong type, and the quoted
 * field name identifies which one. Nulling target before the fields makes a second unbind throw
 * IllegalStateException.
 */
package com.allator.probuild.app.ui.fragments;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.allator.probuild.R;
import com.allator.probuild.app.ui.widget.ProgressBarLayout;

public class ProjectFragment_ViewBinding implements Unbinder {
  private ProjectFragment target;

  public ProjectFragment_ViewBinding(ProjectFragment target, View source) {
    this.target = target;

    target.progressBarLayout = Utils.findRequiredViewAsType(source, R.id.progress_bar_layout, "field 'progressBarLayout'", ProgressBarLayout.class);
    // The mapLayout field is bound to the view with ID map and must be a ViewGroup.
    target.mapLayout = Utils.findRequiredViewAsType(source, R.id.map, "field 'mapLayout'", ViewGroup.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'recyclerView'", RecyclerView.class);
    target.fab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'fab'", FloatingActionButton.class);
    // The overlay is the only field here looked up as a plain View, without a type check.
    target.overlay = Utils.findRequiredView(source, R.id.overlay, "field 'overlay'");
    // Both expand buttons must be FloatingActionButtons, like fab.
    target.expandMoreFab = Utils.findRequiredViewAsType(source, R.id.expand_more, "field 'expandMoreFab'", FloatingActionButton.class);
    target.expandLessFab = Utils.findRequiredViewAsType(source, R.id.expand_less, "field 'expandLessFab'", FloatingActionButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProjectFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBarLayout = null;
    target.mapLayout = null;
    target.recyclerView = null;
    target.fab = null;
    target.overlay = null;
    target.expandMoreFab = null;
    target.expandLessFab = null;
  }
}
