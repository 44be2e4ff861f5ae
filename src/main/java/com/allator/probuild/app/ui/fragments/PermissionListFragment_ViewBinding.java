/*
 * Assigns PermissionListFragment's progressLayout and recyclerView from an inflated layout. Both
 * ids must be in source with matching types, or the constructor throws. unbind only clears this
 * object's reference to the fragment.
 */
package com.allator.probuild.app.ui.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.allator.probuild.R;
import com.allator.probuild.app.ui.widget.ProgressBarLayout;

public class PermissionListFragment_ViewBinding implements Unbinder {
  private PermissionListFragment target;

  public PermissionListFragment_ViewBinding(PermissionListFragment target, View source) {
    this.target = target;

    target.progressLayout = Utils.findRequiredViewAsType(source, R.id.progress_layout, "field 'progressLayout'", ProgressBarLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    this.target = null;
  }

}
