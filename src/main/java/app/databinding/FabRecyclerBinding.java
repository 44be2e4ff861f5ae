/*
 * Binds the fab_recycler layout, a CoordinatorLayout root holding a floating action button, a
 * ProgressBarLayout and a RecyclerView. inflate builds the tree and passes the root to bind, which
 * checks the three children in order before building the holder.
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

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.allator.probuild.R;
import com.allator.probuild.app.ui.widget.ProgressBarLayout;

public final class FabRecyclerBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final ProgressBarLayout progressBar;

  @NonNull
  public final RecyclerView recyclerView;

  private FabRecyclerBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FloatingActionButton fab, @NonNull ProgressBarLayout progressBar,
      @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.fab = fab;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FabRecyclerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true with a null parent makes addView throw NullPointerException; with false,
    // parent only sets layout params.
    View root = inflater.inflate(R.layout.fab_recycler, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FabRecyclerBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.fab;
      FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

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

      // The root is cast only here, so a root that is not a CoordinatorLayout throws
      // ClassCastException after all three children are found.
      return new FabRecyclerBinding((CoordinatorLayout) rootView, fab, progressBar, recyclerView);
    }
    // Names the first of fab, progress_bar and recycler_view that is missing, in that order.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
