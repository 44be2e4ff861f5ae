/*
 * Wraps the progress_list4 layout, a CoordinatorLayout root holding a progress overlay and a
 * RecyclerView. inflate builds the tree and passes it to bind, which looks up the two children in
 * order. It returns the holder only if both exist, and otherwise throws a NullPointerException
 * naming the first missing id.
 */
package app.databinding;

import com.allator.probuild.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.allator.probuild.app.ui.widget.ProgressBarLayout;

import androidx.viewbinding.ViewBindings;

public final class ProgressListBinding4 {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ProgressBarLayout progressBar;

  @NonNull
  public final RecyclerView recyclerView;

  private ProgressListBinding4(@NonNull CoordinatorLayout rootView,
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
  public static ProgressListBinding4 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach set to false still gives the new root the parent's layout
    // params. Attaching with a null parent fails at addView.
    View root = inflater.inflate(R.layout.progress_list4, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgressListBinding4 bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.progress_bar;
      ProgressBarLayout progressBar = (ProgressBarLayout) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The root cast happens only after both lookups, so a missing child is reported before a
      // wrong root type could raise ClassCastException.
      return new ProgressListBinding4((CoordinatorLayout) rootView, progressBar, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
