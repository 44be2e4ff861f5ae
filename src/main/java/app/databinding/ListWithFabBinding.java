/*
 * Wraps the list_with_fab layout: a CoordinatorLayout root with an included app bar, an included
 * content header, an extended floating action button, a progress overlay and a RecyclerView. bind
 * resolves them in that order and delegates both included layouts to their own binding classes.
 * Any view it cannot find ends the lookup with a NullPointerException naming it. inflate and
 * getRoot are the entry and access points.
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

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.allator.probuild.app.ui.widget.ProgressBarLayout;

import androidx.viewbinding.ViewBindings;

public final class ListWithFabBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarBinding appBar;

  @NonNull
  public final CoordinatorLayout coordinator;

  /**
   * Holds the nested binding for the content_header include, not the raw view, so its children are
   * reached through this object.
   */
  @NonNull
  public final ScrollDetailBinding2 contentHeader;

  @NonNull
  public final ExtendedFloatingActionButton fab;

  @NonNull
  public final ProgressBarLayout progressBar;

  @NonNull
  public final RecyclerView recyclerView;

  private ListWithFabBinding(@NonNull CoordinatorLayout rootView, @NonNull AppBarBinding appBar,
      @NonNull CoordinatorLayout coordinator, @NonNull ScrollDetailBinding2 contentHeader,
      @NonNull ExtendedFloatingActionButton fab, @NonNull ProgressBarLayout progressBar,
      @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.coordinator = coordinator;
    this.contentHeader = contentHeader;
    this.fab = fab;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListWithFabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_with_fab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListWithFabBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.app_bar;
      View appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }
      AppBarBinding binding_appBar = AppBarBinding.bind(appBar);

      CoordinatorLayout coordinator = (CoordinatorLayout) rootView;

      id = R.id.content_header;
      // Looked up as a plain View with no cast, then handed to ScrollDetailBinding2.bind, which
      // builds the nested binding from it.
      View contentHeader = ViewBindings.findChildViewById(rootView, id);
      if (contentHeader == null) {
        break missingId;
      }
      ScrollDetailBinding2 binding_contentHeader = ScrollDetailBinding2.bind(contentHeader);

      id = R.id.fab;
      ExtendedFloatingActionButton fab = (ExtendedFloatingActionButton) ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      // Unlike the button list layout, the progress overlay here uses the shared progress_bar id.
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

      // rootView is cast twice to the same CoordinatorLayout, once for coordinator and once here.
      // This line is reached only when all five lookups succeeded.
      return new ListWithFabBinding((CoordinatorLayout) rootView, binding_appBar, coordinator,
          binding_contentHeader, fab, progressBar, recyclerView);
    }
    // Example: if fab is missing, id holds R.id.fab once the header binding has been built, so the
    // message names fab.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
