/*
 * Binds a layout whose root is a ScrollView holding an image and two text views. bind looks up the
 * three children in order and uses the root as scrollView. It throws NullPointerException naming
 * the first absent child.
 */
package app.databinding;

import com.allator.probuild.R;

import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

public final class ScrollDetailBinding2 {
  private final ScrollView root;

  public final ImageView imageView;

  public final TextView titleText;

  public final TextView descriptionText;

  /**
   * Holds the root view itself, not a child found by ID.
   */
  public final ScrollView scrollView;

  /**
   * Private, so bind is the only way to create an instance.
   */
  private ScrollDetailBinding2(ScrollView rootView, ImageView imageView,
      TextView titleText, TextView descriptionText,
      ScrollView scrollView) {
    this.root = rootView;
    this.imageView = imageView;
    this.titleText = titleText;
    this.descriptionText = descriptionText;
    this.scrollView = scrollView;
  }

  public static ScrollDetailBinding2 bind(View rootView) {
    int id;
    // id holds the ID under search, so a break names the missing child. A missing detailTitleText,
    // for example, gives a message ending in id/detailTitleText.
    missingId: {
      id = R.id.imageView;
      ImageView imageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.detailTitleText;
      TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.descriptionText;
      TextView descriptionText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      // Runs after all lookups, so missing children are reported before a wrong root type throws
      // ClassCastException.
      ScrollView scrollView = (ScrollView) rootView;

      return new ScrollDetailBinding2((ScrollView) rootView, imageView, titleText, descriptionText,
          scrollView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
