/*
 * Binds a ShimmerFrameLayout root and the single TextView with the message id inside it. bind
 * finds the text view and wraps both, so callers reach the container and its message directly.
 */
package app.databinding;

import com.allator.probuild.R;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.facebook.shimmer.ShimmerFrameLayout;

import androidx.viewbinding.ViewBindings;

public final class ShimmerTextBinding {
  @NonNull
  private final ShimmerFrameLayout rootView;

  @NonNull
  public final TextView message;

  private ShimmerTextBinding(@NonNull ShimmerFrameLayout rootView, @NonNull TextView message) {
    this.rootView = rootView;
    this.message = message;
  }

  @NonNull
  public ShimmerFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShimmerTextBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.message;
      TextView message = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      // The root is cast only after the message is found, so a missing message is reported first.
      // A root of another type raises ClassCastException.
      return new ShimmerTextBinding((ShimmerFrameLayout) rootView, message);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
