/*
 * Assigns the fragment's three bound fields from the inflated view by id and clears them on
 * unbind. The progress layout and the recycler view are looked up as their declared types, while
 * the empty view is fetched as a plain View. Each lookup is required and carries the field name as
 * its description.
 */
package com.allator.probuild.app.ui.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.allator.probuild.R;
import com.allator.probuild.app.ui.widget.ProgressBarLayout;

public class ChatListFragment_ViewBinding implements Unbinder {
  private ChatListFragment target;

  public ChatListFragment_ViewBinding(ChatListFragment target, View source) {
    this.target = target;

    target.progressLayout = bindings.ViewFinder.findRequiredViewAsType(source, R.id.progress_layout, "field 'progressLayout'", ProgressBarLayout.class);
    target.recyclerView = bindings.ViewFinder.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.emptyView = bindings.ViewFinder.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
  }

  @Override
  public void unbind() {
    ChatListFragment target = this.target;
    // A second unbind call finds target already null and throws instead of clearing the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are reset, so any later unbind takes the guard
    // above.
    this.target = null;

    target.progressLayout = null;
    target.recyclerView = null;
    target.emptyView = null;
  }
}
