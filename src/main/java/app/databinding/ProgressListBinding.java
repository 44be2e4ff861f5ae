/*
 * Binds the progress_list layout: the root ProgressBarLayout, a LinearLayout found under
 * R.id.loadingContainer and a RecyclerView found under R.id.recyclerView. bind resolves the two
 * ids in that order and throws a NullPointerException naming the first one missing.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.allator.probuild.R;
import com.allator.probuild.app.ui.widget.ProgressBarLayout;

public final class ProgressListBinding {
  @NonNull
  private final ProgressBarLayout rootView;

  @NonNull
  public final LinearLayout loadingContainer;

  /**
   * Same object as rootView; bind takes it from a cast of the root between the two lookups.
   */
  @NonNull
  public final ProgressBarLayout progressLayout;

  @NonNull
  public final RecyclerView recyclerView;

  private ProgressListBinding(@NonNull final ProgressBarLayout rootView,
      @NonNull final LinearLayout loadingContainer, @NonNull final ProgressBarLayout progressLayout,
      @NonNull final RecyclerView recyclerView) {
    this.rootView = rootView;
    this.loadingContainer = loadingContainer;
    this.progressLayout = progressLayout;
    this.recyclerView = recyclerView;
  }

  @NonNull
  public ProgressBarLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressListBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Inflated with attachToRoot false so the layout root, not parent, reaches bind; attaching
    // happens below and then needs a non-null parent.
    final View root = inflater.inflate(R.layout.progress_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgressListBinding bind(@NonNull final View rootView) {
    // Leaving the block reports the id of the first missing view.
    int id;
    missingId: {
      id = R.id.loadingContainer;
      final LinearLayout loadingContainer = ViewBindings.findChildViewById(rootView, id);
      if (loadingContainer == null) {
        break missingId;
      }

      // The cast keeps id at R.id.loadingContainer; a root of another type throws
      // ClassCastException here, so recyclerView is then never searched.
      final ProgressBarLayout progressLayout = (ProgressBarLayout) rootView;

      id = R.id.recyclerView;
      final RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      return new ProgressListBinding((ProgressBarLayout) rootView, loadingContainer, progressLayout,
          recyclerView);
    }
    // Example: with loadingContainer present and recyclerView absent, id is R.id.recyclerView at
    // the break and the message names it.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
