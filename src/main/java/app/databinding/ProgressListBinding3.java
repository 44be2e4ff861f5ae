/*
 * Binds the progress_list layout, whose root is the app's ProgressBarLayout. The layout holds an
 * included search bar, which bind wraps with SearchBarBinding.bind, and a RecyclerView. inflate
 * builds the layout and passes its root to bind, which checks the two children in order and throws
 * NullPointerException naming the first one absent.
 */
package app.databinding;

import com.allator.probuild.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.allator.probuild.app.ui.widget.ProgressBarLayout;

import androidx.viewbinding.ViewBindings;

public final class ProgressListBinding3 {
  private final ProgressBarLayout root;

  public final SearchBarBinding searchBar;

  /**
   * Not a separate view: bind sets it to the root, so it equals what getRoot returns.
   */
  public final ProgressBarLayout contentLayout;

  public final RecyclerView recyclerView;

  private ProgressListBinding3(ProgressBarLayout rootView,
      SearchBarBinding searchBar, ProgressBarLayout contentLayout,
      RecyclerView recyclerView) {
    this.root = rootView;
    this.searchBar = searchBar;
    this.contentLayout = contentLayout;
    this.recyclerView = recyclerView;
  }

  public ProgressBarLayout getRoot() {
    return root;
  }

  public static ProgressListBinding3 inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the layout root is returned, then added to parent only on request;
    // parent must be non-null then.
    View root = inflater.inflate(R.layout.progress_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ProgressListBinding3 bind(View rootView) {
    int id;
    missingId: {
      id = R.id.searchBar;
      View searchBar = ViewBindings.findChildViewById(rootView, id);
      if (searchBar == null) {
        break missingId;
      }
      SearchBarBinding binding_searchBar = SearchBarBinding.bind(searchBar);

      // The root is cast before the list lookup. A root of another type throws ClassCastException
      // even when the list is also missing.
      ProgressBarLayout contentLayout = (ProgressBarLayout) rootView;

      // The ID is listRecyclerView, which ProgressRelativeBinding looks up as well.
      id = R.id.listRecyclerView;
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      return new ProgressListBinding3((ProgressBarLayout) rootView, binding_searchBar, contentLayout,
          recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
