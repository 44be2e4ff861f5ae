/*
 * Binds the progress_relative layout: a ProgressBarLayout root around a divider, a RelativeLayout
 * and a RecyclerView. inflate creates the layout and passes its root to bind. bind looks up the
 * three children in order, takes the root as progressBar, and throws NullPointerException naming
 * the first absent child.
 */
package app.databinding;

import com.allator.probuild.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.allator.probuild.app.ui.widget.ProgressBarLayout;

import androidx.viewbinding.ViewBindings;

public final class ProgressRelativeBinding {
  private final ProgressBarLayout root;

  /**
   * Untyped View, so any view under R.id.listDivider is accepted without a cast.
   */
  public final View divider;

  public final RelativeLayout contentLayout;

  /**
   * Holds the root itself, not a child found by ID.
   */
  public final ProgressBarLayout progressBar;

  public final RecyclerView recyclerView;

  private ProgressRelativeBinding(ProgressBarLayout rootView, View divider,
      RelativeLayout contentLayout, ProgressBarLayout progressBar,
      RecyclerView recyclerView) {
    this.root = rootView;
    this.divider = divider;
    this.contentLayout = contentLayout;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
  }

  public ProgressBarLayout getRoot() {
    return root;
  }

  public static ProgressRelativeBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // inflate returns the layout root because attachToRoot is false. addView then attaches it only
    // when asked, which requires a non-null parent.
    View root = inflater.inflate(R.layout.progress_relative, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ProgressRelativeBinding bind(View rootView) {
    int id;
    // id tracks the ID being searched, so on a break it names the missing child. A missing
    // listContentLayout, for instance, yields a message ending in id/listContentLayout.
    missingId: {
      id = R.id.listDivider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.listContentLayout;
      RelativeLayout contentLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      // Casting here, before the list lookup, means a root of the wrong type fails with
      // ClassCastException first.
      ProgressBarLayout progressBar = (ProgressBarLayout) rootView;

      id = R.id.listRecyclerView;
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      return new ProgressRelativeBinding((ProgressBarLayout) rootView, divider, contentLayout,
          progressBar, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
