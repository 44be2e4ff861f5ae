/*
 * Binds the extended_fab_list2 layout: an app bar included under included_toolbar, an extended
 * FAB, a ProgressBarLayout and a RecyclerView on a CoordinatorLayout root. Only the three-argument
 * inflate exists, so callers always choose a parent and whether to attach. bind fills the fields
 * or throws, naming the first view it could not find.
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

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.allator.probuild.R;
import com.allator.probuild.app.ui.widget.ProgressBarLayout;

public final class ExtendedFabListBinding2 {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Holds an AppBarBinding rather than the DoubleAppBarBinding used by other layouts here, built
   * from the view with id included_toolbar.
   */
  @NonNull
  public final AppBarBinding includedPanel;

  @NonNull
  public final CoordinatorLayout coordinator;

  /**
   * Looked up with id fab, not with a name matching this field.
   */
  @NonNull
  public final ExtendedFloatingActionButton extendedFab;

  @NonNull
  public final ProgressBarLayout progressBar;

  @NonNull
  public final RecyclerView recyclerView;

  private ExtendedFabListBinding2(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarBinding includedPanel, @NonNull CoordinatorLayout coordinator,
      @NonNull ExtendedFloatingActionButton extendedFab, @NonNull ProgressBarLayout progressBar,
      @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.includedPanel = includedPanel;
    this.coordinator = coordinator;
    this.extendedFab = extendedFab;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExtendedFabListBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached; parent, when non-null, only provides layout params. A true attachToParent
    // with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.extended_fab_list2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExtendedFabListBinding2 bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.included_toolbar;
      View includedPanel = ViewBindings.findChildViewById(rootView, id);
      if (includedPanel == null) {
        break missingId;
      }
      AppBarBinding binding_includedPanel = AppBarBinding.bind(includedPanel);

      // The root doubles as coordinator, so both fields point to one view. A root of another type
      // fails this cast after the included toolbar has already been bound.
      CoordinatorLayout coordinator = (CoordinatorLayout) rootView;

      id = R.id.fab;
      ExtendedFloatingActionButton extendedFab = ViewBindings.findChildViewById(rootView, id);
      if (extendedFab == null) {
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

      return new ExtendedFabListBinding2((CoordinatorLayout) rootView, binding_includedPanel,
          coordinator, extendedFab, progressBar, recyclerView);
    }
    // With fab and progress_bar present but recycler_view missing, id is recycler_view and its
    // resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
