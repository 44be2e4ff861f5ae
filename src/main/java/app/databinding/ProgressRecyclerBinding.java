/*
 * Binds the progress_recycler layout, exposing its root ProgressBarLayout twice, through getRoot
 * and as progressLayout, plus the RecyclerView found under R.id.recyclerView.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.allator.probuild.R;
import com.allator.probuild.app.ui.widget.ProgressBarLayout;

public final class ProgressRecyclerBinding {
  @NonNull
  private final ProgressBarLayout rootView;

  @NonNull
  public final ProgressBarLayout progressLayout;

  @NonNull
  public final RecyclerView recyclerView;

  private ProgressRecyclerBinding(@NonNull final ProgressBarLayout rootView,
      @NonNull final ProgressBarLayout progressLayout, @NonNull final RecyclerView recyclerView) {
    this.rootView = rootView;
    this.progressLayout = progressLayout;
    this.recyclerView = recyclerView;
  }

  @NonNull
  public ProgressBarLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressRecyclerBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // attachToRoot false makes inflate return the layout root for bind rather than parent; the
    // addView below requires parent to be non-null.
    final View root = inflater.inflate(R.layout.progress_recycler, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgressRecyclerBinding bind(@NonNull final View rootView) {
    // Leaving the block reports the id of the first missing view.
    final int id;
    missingId: {
      // Cast before any lookup, so a root that is not a ProgressBarLayout fails with
      // ClassCastException and the missing-view message is never built.
      final ProgressBarLayout progressLayout = (ProgressBarLayout) rootView;

      // id is final and set once, so the message can only ever name R.id.recyclerView.
      id = R.id.recyclerView;
      final RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The rootView and progressLayout passed here are the same object.
      return new ProgressRecyclerBinding((ProgressBarLayout) rootView, progressLayout, recyclerView
          );
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
