/*
 * Binds the three_text_row layout, a LinearLayout root with three TextViews for a title, an amount
 * and an incoming value; bind finds each by id in order, throws on the first absent, then casts
 * the root and stores all four references.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.allator.probuild.R;

public final class ThreeTextRowBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView tvAmount;

  @NonNull
  public final TextView tvIncoming;

  private ThreeTextRowBinding(@NonNull LinearLayout rootView, @NonNull TextView title,
      @NonNull TextView tvAmount, @NonNull TextView tvIncoming) {
    this.rootView = rootView;
    this.title = title;
    this.tvAmount = tvAmount;
    this.tvIncoming = tvIncoming;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ThreeTextRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand below, so parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.three_text_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ThreeTextRowBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // findChildViewById searches below the root only, so a root that itself carried the title id
      // would not satisfy this lookup.
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.tvAmount;
      TextView tvAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvAmount == null) {
        break missingId;
      }

      id = R.id.tvIncoming;
      TextView tvIncoming = ViewBindings.findChildViewById(rootView, id);
      if (tvIncoming == null) {
        break missingId;
      }

      // The LinearLayout cast runs after all lookups, so a missing view is reported before a wrong
      // root type.
      return new ThreeTextRowBinding((LinearLayout) rootView, title, tvAmount, tvIncoming);
    }
    // e.g. with tvAmount absent, id equals R.id.tvAmount and the message carries that id's full
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
