/*
 * Connects ProjectInfoFragment's four view fields to views in its inflated layout and clears them
 * on unbind. The constructor looks up each view by id, requiring it to be present and of the
 * stated type. unbind nulls the fields; a second call throws because target is cleared first.
 */
package com.allator.probuild.app.ui.fragments;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;

import com.allator.probuild.R;
import com.allator.probuild.app.ui.widget.ProgressBarLayout;

public class ProjectInfoFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; that null is the marker that the bindings are already cleared.
   */
  private ProjectInfoFragment target;

  public ProjectInfoFragment_ViewBinding(ProjectInfoFragment target, View source) {
    this.target = target;

    target.progressBarLayout = binding.ViewFinder.findRequiredViewAsType(source, R.ViewIds.progress_layout, "field 'progressBarLayout'", ProgressBarLayout.class);
    target.firstContainerLayout = binding.ViewFinder.findRequiredViewAsType(source, R.ViewIds.first_container, "field 'firstContainerLayout'", LinearLayout.class);
    target.secondContainerLayout = binding.ViewFinder.findRequiredViewAsType(source, R.ViewIds.second_container, "field 'secondContainerLayout'", LinearLayout.class);
    target.thirdContainerLayout = binding.ViewFinder.findRequiredViewAsType(source, R.ViewIds.third_container, "field 'thirdContainerLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProjectInfoFragment target = this.target;
    // Guards against a double unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBarLayout = null;
    target.firstContainerLayout = null;
    target.secondContainerLayout = null;
    target.thirdContainerLayout = null;
  }
}
