/*
 * Binds the image_text_card layout, a CardView root holding an image, a title, a subtitle and a
 * LinearLayout holder. bind looks up the four children in order and throws naming the first absent
 * id. Only after all four are found does it cast the root and build the holder, whose fields never
 * change.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBindings;

import com.allator.probuild.R;

public final class ImageTextCardBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView cardImage;

  @NonNull
  public final TextView cardSubtitle;

  /**
   * Filled from the imageCardTitle id; the field name does not match the layout id.
   */
  @NonNull
  public final TextView cardTitle;

  /**
   * If the view carrying this id is not a LinearLayout, the generic lookup's result fails with
   * ClassCastException when assigned.
   */
  @NonNull
  public final LinearLayout leadNoteHolder;

  private ImageTextCardBinding(@NonNull CardView rootView, @NonNull ImageView cardImage,
      @NonNull TextView cardSubtitle, @NonNull TextView cardTitle,
      @NonNull LinearLayout leadNoteHolder) {
    this.rootView = rootView;
    this.cardImage = cardImage;
    this.cardSubtitle = cardSubtitle;
    this.cardTitle = cardTitle;
    this.leadNoteHolder = leadNoteHolder;
  }

  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageTextCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand below, so parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.image_text_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageTextCardBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.cardImage;
      ImageView cardImage = ViewBindings.findChildViewById(rootView, id);
      if (cardImage == null) {
        break missingId;
      }

      id = R.id.cardSubtitle;
      TextView cardSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (cardSubtitle == null) {
        break missingId;
      }

      // Looks up imageCardTitle, not cardTitle, so renaming the layout id means changing this line
      // rather than the field.
      id = R.id.imageCardTitle;
      TextView cardTitle = ViewBindings.findChildViewById(rootView, id);
      if (cardTitle == null) {
        break missingId;
      }

      id = R.id.leadNoteHolder;
      LinearLayout leadNoteHolder = ViewBindings.findChildViewById(rootView, id);
      if (leadNoteHolder == null) {
        break missingId;
      }

      return new ImageTextCardBinding((CardView) rootView, cardImage, cardSubtitle, cardTitle,
          leadNoteHolder);
    }
    // e.g. with cardSubtitle and leadNoteHolder both absent, id is still R.id.cardSubtitle when
    // the block exits, so the message names cardSubtitle.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
