/*
 * Binds a LinearLayout search bar with back and clear ImageButtons around the app's ImageEditText.
 * ProgressListBinding3 reaches it through bind on its included searchBar view. The three children
 * are looked up in order, and the first absent one raises NullPointerException naming it.
 */
package app.databinding;

import com.allator.probuild.R;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.allator.probuild.app.ui.widget.ImageEditText;

import androidx.viewbinding.ViewBindings;

public final class SearchBarBinding {
  private final LinearLayout root;

  public final ImageButton backButton;

  public final ImageEditText searchInput;

  public final ImageButton clearButton;

  /**
   * Private, so instances come only from bind.
   */
  private SearchBarBinding(LinearLayout rootView, ImageButton backButton,
      ImageEditText searchInput, ImageButton clearButton) {
    this.root = rootView;
    this.backButton = backButton;
    this.searchInput = searchInput;
    this.clearButton = clearButton;
  }

  public static SearchBarBinding bind(View rootView) {
    int id;
    // id is set before each search, so a break leaves it on the missing child. A missing
    // clearButton, for example, yields a message ending in id/clearButton.
    missingId: {
      id = R.id.backButton;
      ImageButton backButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.searchInput;
      ImageEditText searchInput = (ImageEditText) ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      id = R.id.clearButton;
      ImageButton clearButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (clearButton == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all three children are found.
      return new SearchBarBinding((LinearLayout) rootView, backButton, searchInput, clearButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
