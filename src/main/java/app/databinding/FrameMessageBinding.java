/*
 * Binds the frame_message layout, a FrameLayout root with one required TextView; with a single
 * child to find, bind checks it directly and throws at once instead of tracking the id through a
 * labelled block.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.allator.probuild.R;

public final class FrameMessageBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView titleFrameLayout;

  private FrameMessageBinding(@NonNull FrameLayout rootView,
      @NonNull TextView titleFrameLayout) {
    this.rootView = rootView;
    this.titleFrameLayout = titleFrameLayout;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrameMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand below, so parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.frame_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrameMessageBinding bind(@NonNull View rootView) {
    TextView titleFrameLayout = ViewBindings.findChildViewById(rootView, R.id.titleFrameLayout);
    if (titleFrameLayout == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(
          rootView.getResources().getResourceName(R.id.titleFrameLayout)));
    }

    // The FrameLayout cast happens only after the title view is found, so a missing title is
    // reported before a wrong root type.
    return new FrameMessageBinding((FrameLayout) rootView, titleFrameLayout);
  }
}
