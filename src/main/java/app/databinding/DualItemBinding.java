/*
 * Binds the dual_item layout: bind looks up seven required children beneath the root in a fixed
 * order and throws on the first one absent. Two of them, itemEndShimmer and tvValueShimmer, are
 * found as plain views and wrapped in their own ShimmerTextBinding, so callers receive nested
 * holders for them rather than the views. inflate always inflates without attaching, then adds the
 * root to parent itself only when asked.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.allator.probuild.R;

public final class DualItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView btnCopy;

  @NonNull
  public final TextView btnShare;

  /**
   * Nested binding built from the view with id itemEndShimmer, not that view itself.
   */
  @NonNull
  public final ShimmerTextBinding itemEndShimmer;

  /**
   * Typed as plain View, so widget-specific methods need a cast by the caller.
   */
  @NonNull
  public final View itemSplitter;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final TextView tvLabel;

  @NonNull
  public final ShimmerTextBinding tvValueShimmer;

  private DualItemBinding(@NonNull ConstraintLayout rootView, @NonNull TextView btnCopy,
      @NonNull TextView btnShare, @NonNull ShimmerTextBinding itemEndShimmer,
      @NonNull View itemSplitter, @NonNull ImageView ivIcon, @NonNull TextView tvLabel,
      @NonNull ShimmerTextBinding tvValueShimmer) {
    this.rootView = rootView;
    this.btnCopy = btnCopy;
    this.btnShare = btnShare;
    this.itemEndShimmer = itemEndShimmer;
    this.itemSplitter = itemSplitter;
    this.ivIcon = ivIcon;
    this.tvLabel = tvLabel;
    this.tvValueShimmer = tvValueShimmer;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DualItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; parent must be non-null when attachToParent is
    // true, since addView is then called on it.
    View root = inflater.inflate(R.layout.dual_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DualItemBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.btnCopy;
      TextView btnCopy = ViewBindings.findChildViewById(rootView, id);
      if (btnCopy == null) {
        break missingId;
      }

      id = R.id.btnShare;
      TextView btnShare = ViewBindings.findChildViewById(rootView, id);
      if (btnShare == null) {
        break missingId;
      }

      id = R.id.itemEndShimmer;
      // Looked up as a plain View because the typed wrapper is built from it below rather than by
      // casting.
      View itemEndShimmer = ViewBindings.findChildViewById(rootView, id);
      if (itemEndShimmer == null) {
        break missingId;
      }
      // Any exception thrown by ShimmerTextBinding.bind propagates from here, before itemSplitter
      // and the later ids are checked.
      ShimmerTextBinding binding_itemEndShimmer = ShimmerTextBinding.bind(itemEndShimmer);

      id = R.id.itemSplitter;
      View itemSplitter = ViewBindings.findChildViewById(rootView, id);
      if (itemSplitter == null) {
        break missingId;
      }

      id = R.id.ivIcon;
      ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.tvLabel;
      TextView tvLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvLabel == null) {
        break missingId;
      }

      id = R.id.tvValueShimmer;
      View tvValueShimmer = ViewBindings.findChildViewById(rootView, id);
      if (tvValueShimmer == null) {
        break missingId;
      }
      ShimmerTextBinding binding_tvValueShimmer = ShimmerTextBinding.bind(tvValueShimmer);

      // The root is cast to ConstraintLayout only here, after every lookup has succeeded, so a
      // missing view is reported ahead of a wrong root type.
      return new DualItemBinding((ConstraintLayout) rootView, btnCopy, btnShare,
          binding_itemEndShimmer, itemSplitter, ivIcon, tvLabel, binding_tvValueShimmer);
    }
    // e.g. with ivIcon absent, id equals R.id.ivIcon and the message ends with that id's full
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
