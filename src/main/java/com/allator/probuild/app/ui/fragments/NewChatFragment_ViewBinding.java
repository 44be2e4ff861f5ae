/*
 * Assigns the member-selection screen's progress layout, member list and empty view to the
 * fragment's fields. Each is required, and the first two are type-checked.
 */
package com.allator.probuild.app.ui.fragments;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.allator.probuild.R;
import com.allator.probuild.app.ui.widget.ProgressBarLayout;

public class NewChatFragment_ViewBinding implements Unbinder {
  public NewChatFragment_ViewBinding(NewChatFragment target, View source) {
    target.progressLayout = Utils.findRequiredViewAsType(source, R.id.progress_layout, "field 'progressLayout'", ProgressBarLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    // The empty view is kept as a plain View, so any widget type works in the layout.
    target.emptyView = Utils.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
  }

  @Override
  @CallSuper
  public void unbind() {
  }
}
