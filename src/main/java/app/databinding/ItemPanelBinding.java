/*
 * Binds the item_panel layout: a ConstraintLayout root with five required children, the last
 * wrapped as a ShimmerTextBinding. inflate creates the layout and passes its root to bind. bind
 * looks the children up in a fixed order and fails with a NullPointerException on the first one
 * absent.
 */
package app.databinding;

import com.allator.probuild.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

public final class ItemPanelBinding {
  private final ConstraintLayout root;

  /**
   * Kept as a plain View with no cast, so a view of any type under R.id.badgeView is accepted;
   * separator works the same way.
   */
  public final View badgeView;

  public final TextView titleText;

  public final View separator;

  public final TextView valueText;

  public final ShimmerTextBinding actionRow;

  private ItemPanelBinding(ConstraintLayout rootView, View badgeView,
      TextView titleText, View separator, TextView valueText,
      ShimmerTextBinding actionRow) {
    this.root = rootView;
    this.badgeView = badgeView;
    this.titleText = titleText;
    this.separator = separator;
    this.valueText = valueText;
    this.actionRow = actionRow;
  }

  public ConstraintLayout getRoot() {
    return root;
  }

  public static ItemPanelBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching makes inflate return the layout root itself. addView then
    // attaches it only on request, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemPanelBinding bind(View rootView) {
    int id;
    // id is updated before each search, so breaking out leaves it on the ID that was not found.
    // For example, a missing separator yields a message ending in id/separator.
    missingId: {
      id = R.id.badgeView;
      View badgeView = ViewBindings.findChildViewById(rootView, id);
      if (badgeView == null) {
        break missingId;
      }

      id = R.id.panelTitleText;
      TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.valueText;
      TextView valueText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (valueText == null) {
        break missingId;
      }

      id = R.id.actionRow;
      View actionRow = ViewBindings.findChildViewById(rootView, id);
      if (actionRow == null) {
        break missingId;
      }
      // Only reached after the null check, so ShimmerTextBinding.bind always receives the found
      // view.
      ShimmerTextBinding binding_actionRow = ShimmerTextBinding.bind(actionRow);

      return new ItemPanelBinding((ConstraintLayout) rootView, badgeView, titleText, separator,
          valueText, binding_actionRow);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
