/*
 * Binds the recycler_page layout: a CoordinatorLayout root holding an included toolbar header, a
 * list, text views, a retry button, a progress bar, a scroll view and a refresh layout. inflate
 * creates the layout and passes its root to bind. bind searches twelve required children in a
 * fixed order and casts the root. The first child not found ends binding with a
 * NullPointerException naming its resource.
 */
package app.databinding;

import com.allator.probuild.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.viewbinding.ViewBindings;

public final class RecyclerPageBinding {
  private final CoordinatorLayout root;

  /**
   * Built by AppBarToolbarBinding.bind from the view under R.id.header.
   */
  public final AppBarToolbarBinding header;

  public final RecyclerView recyclerView;

  public final TextView titleText;

  /**
   * Kept as a plain View, so the divider can be any view type.
   */
  public final View divider;

  public final TextView subtitleText;

  public final TextView emptyText;

  public final ConstraintLayout contentLayout;

  /**
   * Set from the root itself, so it is the same object getRoot returns.
   */
  public final CoordinatorLayout coordinatorLayout;

  public final Button retryButton;

  public final TextView statusText;

  /**
   * The platform ProgressBar, not the ProgressBarLayout used by other bindings here; a view of
   * another type fails the cast in bind.
   */
  public final ProgressBar progressBar;

  public final NestedScrollView scrollView;

  public final SwipeRefreshLayout refreshLayout;

  private RecyclerPageBinding(CoordinatorLayout rootView,
      AppBarToolbarBinding header, RecyclerView recyclerView,
      TextView titleText, View divider, TextView subtitleText,
      TextView emptyText, ConstraintLayout contentLayout,
      CoordinatorLayout coordinatorLayout, Button retryButton,
      TextView statusText, ProgressBar progressBar,
      NestedScrollView scrollView, SwipeRefreshLayout refreshLayout) {
    this.root = rootView;
    this.header = header;
    this.recyclerView = recyclerView;
    this.titleText = titleText;
    this.divider = divider;
    this.subtitleText = subtitleText;
    this.emptyText = emptyText;
    this.contentLayout = contentLayout;
    this.coordinatorLayout = coordinatorLayout;
    this.retryButton = retryButton;
    this.statusText = statusText;
    this.progressBar = progressBar;
    this.scrollView = scrollView;
    this.refreshLayout = refreshLayout;
  }

  public CoordinatorLayout getRoot() {
    return root;
  }

  public static RecyclerPageBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the returned view is the layout root, then added to parent only on
    // request; parent must be non-null in that case.
    View root = inflater.inflate(R.layout.recycler_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static RecyclerPageBinding bind(View rootView) {
    int id;
    // Each ID is stored in id before searching, so a break reports the first missing child and
    // leaves later ones unchecked. A found view of a different type throws ClassCastException
    // instead.
    missingId: {
      id = R.id.header;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      // Only reached once the header view is known to exist, so the nested bind never receives
      // null.
      AppBarToolbarBinding binding_header = AppBarToolbarBinding.bind(header);

      id = R.id.recyclerView;
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.subtitleText;
      TextView subtitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.emptyText;
      TextView emptyText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.contentLayout;
      ConstraintLayout contentLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      // Casting the root here, mid-sequence, means a root that is not a CoordinatorLayout fails
      // before retryButton and the views after it are searched.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.retryButton;
      Button retryButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (retryButton == null) {
        break missingId;
      }

      id = R.id.statusText;
      TextView statusText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.scrollView;
      NestedScrollView scrollView = (NestedScrollView) ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.refreshLayout;
      SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      return new RecyclerPageBinding((CoordinatorLayout) rootView, binding_header, recyclerView,
          titleText, divider, subtitleText, emptyText, contentLayout, coordinatorLayout,
          retryButton, statusText, progressBar, scrollView, refreshLayout);
    }
    // Reached only through a break. With refreshLayout absent, for example, id holds
    // R.id.refreshLayout and getResourceName gives its full package:id/refreshLayout name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
