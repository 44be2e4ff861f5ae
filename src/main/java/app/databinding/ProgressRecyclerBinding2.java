/*
 * Binds the progress_recycler2 layout, a CoordinatorLayout root with a ProgressBarLayout and a
 * RecyclerView. inflate builds the tree and bind looks up both children, throwing for the first
 * one missing.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.allator.probuild.R;
import com.allator.probuild.app.ui.widget.ProgressBarLayout;

public final class ProgressRecyclerBinding2 {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ProgressBarLayout progressBar;

  @NonNull
  public final RecyclerView recyclerView;

  private ProgressRecyclerBinding2(@NonNull CoordinatorLayout rootView,
      @NonNull ProgressBarLayout progressBar, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressRecyclerBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflation; a null parent is only allowed when attachToParent is false, or addView
    // throws.
    View root = inflater.inflate(R.layout.progress_recycler2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgressRecyclerBinding2 bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.progress_bar;
      ProgressBarLayout progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The root is cast only after both lookups succeed, so a wrong root type throws
      // ClassCastException here rather than the missing-view error.
      return new ProgressRecyclerBinding2((CoordinatorLayout) rootView, progressBar, recyclerView);
    }
    // If progress_bar is absent, recycler_view is never looked up and progress_bar is the id
    // reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
