/*
 * Binds the text_card layout, a CardView root with three TextViews for a title, a value and an end
 * value. bind finds the three by id in order, throws naming the first one absent, then casts the
 * root and builds a holder whose fields never change.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBindings;

import com.allator.probuild.R;

public final class TextCardBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView cardTitle;

  @NonNull
  public final TextView cardValue;

  @NonNull
  public final TextView cardValueEnd;

  private TextCardBinding(@NonNull CardView rootView, @NonNull TextView cardTitle,
      @NonNull TextView cardValue, @NonNull TextView cardValueEnd) {
    this.rootView = rootView;
    this.cardTitle = cardTitle;
    this.cardValue = cardValue;
    this.cardValueEnd = cardValueEnd;
  }

  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static TextCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand below, so parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.text_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TextCardBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // Each step reassigns id before its lookup so that, after a break, id names exactly the view
      // that was missing.
      id = R.id.cardTitle;
      TextView cardTitle = ViewBindings.findChildViewById(rootView, id);
      if (cardTitle == null) {
        break missingId;
      }

      id = R.id.cardValue;
      TextView cardValue = ViewBindings.findChildViewById(rootView, id);
      if (cardValue == null) {
        break missingId;
      }

      id = R.id.cardValueEnd;
      TextView cardValueEnd = ViewBindings.findChildViewById(rootView, id);
      if (cardValueEnd == null) {
        break missingId;
      }

      // The CardView cast runs only once every lookup has passed, so a missing view is reported
      // ahead of a wrong root type.
      return new TextCardBinding((CardView) rootView, cardTitle, cardValue, cardValueEnd);
    }
    // e.g. cardValue absent gives a message ending in the full resource name of R.id.cardValue, in
    // package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
