/*
 * Holds typed references to the views of the dual_item layout, for use without repeated lookups.
 * inflate builds the layout and passes its root to bind. bind finds seven required children in a
 * fixed order and wraps the two row views in ShimmerTextBinding. It then casts the root to
 * ConstraintLayout, and any absent child ends binding with a NullPointerException.
 */
package app.databinding;

import com.allator.probuild.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

public final class DualItemBinding2 {
  private final ConstraintLayout root;

  public final TextView titleText;

  public final ImageView iconView;

  public final TextView subtitleText;

  /**
   * Comes from ShimmerTextBinding.bind on the view under R.id.leftRow, so callers get that row's
   * own binding rather than a plain View.
   */
  public final ShimmerTextBinding leftRow;

  public final ImageView thumbView;

  public final TextView priceText;

  public final ShimmerTextBinding rightRow;

  private DualItemBinding2(ConstraintLayout rootView, TextView titleText,
      ImageView iconView, TextView subtitleText,
      ShimmerTextBinding leftRow, ImageView thumbView,
      TextView priceText, ShimmerTextBinding rightRow) {
    this.root = rootView;
    this.titleText = titleText;
    this.iconView = iconView;
    this.subtitleText = subtitleText;
    this.leftRow = leftRow;
    this.thumbView = thumbView;
    this.priceText = priceText;
    this.rightRow = rightRow;
  }

  public ConstraintLayout getRoot() {
    return root;
  }

  public static DualItemBinding2 inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, inflate returns the layout's own root rather than parent, and
    // parent can still supply layout params. The addView below then attaches it on request, so
    // parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.dual_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static DualItemBinding2 bind(View rootView) {
    int id;
    // Each step stores its ID in id before searching, so a break leaves id naming the first child
    // not found, and later children are never searched. A view whose type differs from the cast
    // throws ClassCastException instead.
    missingId: {
      id = R.id.itemTitleText;
      TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.iconView;
      ImageView iconView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = R.id.itemSubtitleText;
      TextView subtitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.leftRow;
      View leftRow = ViewBindings.findChildViewById(rootView, id);
      if (leftRow == null) {
        break missingId;
      }
      ShimmerTextBinding binding_leftRow = ShimmerTextBinding.bind(leftRow);

      id = R.id.thumbView;
      ImageView thumbView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (thumbView == null) {
        break missingId;
      }

      id = R.id.priceText;
      TextView priceText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (priceText == null) {
        break missingId;
      }

      id = R.id.rightRow;
      View rightRow = ViewBindings.findChildViewById(rootView, id);
      if (rightRow == null) {
        break missingId;
      }
      ShimmerTextBinding binding_rightRow = ShimmerTextBinding.bind(rightRow);

      // The root cast runs only after every lookup has succeeded.
      return new DualItemBinding2((ConstraintLayout) rootView, titleText, iconView, subtitleText,
          binding_leftRow, thumbView, priceText, binding_rightRow);
    }
    // Reached only through a break. If thumbView is absent, id still holds R.id.thumbView, and
    // getResourceName expands it to its full package:id/thumbView form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
