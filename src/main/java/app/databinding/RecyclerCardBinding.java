/*
 * Binds the recycler_card layout: a CardView root holding a RecyclerView between two buttons. bind
 * finds them under ids that differ from the field names, btnPrevious, itemsList and btnNext
 * feeding leftActionButton, listContainer and rightActionButton, and throws naming the first id
 * absent.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.allator.probuild.R;

public final class RecyclerCardBinding {
  @NonNull
  private final CardView rootView;

  /**
   * Filled from the btnPrevious id.
   */
  @NonNull
  public final Button leftActionButton;

  /**
   * Filled from the itemsList id; only the view is found, no adapter is set here.
   */
  @NonNull
  public final RecyclerView listContainer;

  /**
   * Filled from the btnNext id.
   */
  @NonNull
  public final Button rightActionButton;

  private RecyclerCardBinding(@NonNull CardView rootView, @NonNull Button leftActionButton,
      @NonNull RecyclerView listContainer, @NonNull Button rightActionButton) {
    this.rootView = rootView;
    this.leftActionButton = leftActionButton;
    this.listContainer = listContainer;
    this.rightActionButton = rightActionButton;
  }

  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand below, so parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.recycler_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerCardBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // Order of lookups decides the report: with itemsList and btnNext both absent, the message
      // names itemsList.
      id = R.id.btnPrevious;
      Button leftActionButton = ViewBindings.findChildViewById(rootView, id);
      if (leftActionButton == null) {
        break missingId;
      }

      id = R.id.itemsList;
      RecyclerView listContainer = ViewBindings.findChildViewById(rootView, id);
      if (listContainer == null) {
        break missingId;
      }

      id = R.id.btnNext;
      Button rightActionButton = ViewBindings.findChildViewById(rootView, id);
      if (rightActionButton == null) {
        break missingId;
      }

      // The CardView cast runs only after all three lookups succeed.
      return new RecyclerCardBinding((CardView) rootView, leftActionButton, listContainer,
          rightActionButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
