/*
 * Binds the scroll_detail layout, whose root NestedScrollView holds a button, four TextViews, a
 * ProgressBarLayout and two RecyclerViews. inflate builds the layout and passes its root to bind.
 * bind resolves eight ids in a fixed order, taking the root itself as scrollView after the fifth,
 * and throws a NullPointerException naming the first id not found. getRoot and scrollView return
 * the same NestedScrollView.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.allator.probuild.R;
import com.allator.probuild.app.ui.widget.ProgressBarLayout;

public final class ScrollDetailBinding {
  @NonNull
  private final NestedScrollView rootView;

  /**
   * Field names differ from ids here: actionButton is found under R.id.scrollActionButton,
   * progressLayout under R.id.scrollProgressLayout and recyclerView under R.id.topRecycler.
   */
  @NonNull
  public final Button actionButton;

  @NonNull
  public final TextView titleLabel;

  @NonNull
  public final ProgressBarLayout progressLayout;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView subtitleLabel;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final TextView bottomLabel;

  /**
   * A second list, kept apart from recyclerView by its own id R.id.bottomRecycler.
   */
  @NonNull
  public final RecyclerView bottomRecycler;

  @NonNull
  public final TextView bottomSubLabel;

  private ScrollDetailBinding(@NonNull final NestedScrollView rootView,
      @NonNull final Button actionButton, @NonNull final TextView titleLabel,
      @NonNull final ProgressBarLayout progressLayout, @NonNull final RecyclerView recyclerView,
      @NonNull final TextView subtitleLabel, @NonNull final NestedScrollView scrollView,
      @NonNull final TextView bottomLabel, @NonNull final RecyclerView bottomRecycler,
      @NonNull final TextView bottomSubLabel) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.titleLabel = titleLabel;
    this.progressLayout = progressLayout;
    this.recyclerView = recyclerView;
    this.subtitleLabel = subtitleLabel;
    this.scrollView = scrollView;
    this.bottomLabel = bottomLabel;
    this.bottomRecycler = bottomRecycler;
    this.bottomSubLabel = bottomSubLabel;
  }

  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ScrollDetailBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // With attachToRoot false, inflate returns the NestedScrollView root that bind casts, rather
    // than parent; attaching is left to the addView below, which needs a non-null parent.
    final View root = inflater.inflate(R.layout.scroll_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * findChildViewById only searches the children of rootView, which is why scrollView, the root
   * itself, is taken by cast instead of looked up.
   */
  @NonNull
  public static ScrollDetailBinding bind(@NonNull final View rootView) {
    // Leaving the block reports the id of the first missing view.
    int id;
    missingId: {
      id = R.id.scrollActionButton;
      final Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.titleLabel;
      final TextView titleLabel = ViewBindings.findChildViewById(rootView, id);
      if (titleLabel == null) {
        break missingId;
      }

      id = R.id.scrollProgressLayout;
      final ProgressBarLayout progressLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }

      id = R.id.topRecycler;
      final RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.subtitleLabel;
      final TextView subtitleLabel = ViewBindings.findChildViewById(rootView, id);
      if (subtitleLabel == null) {
        break missingId;
      }

      // This cast leaves id at R.id.subtitleLabel; a root of another type throws
      // ClassCastException here and the bottom views are never searched.
      final NestedScrollView scrollView = (NestedScrollView) rootView;

      id = R.id.bottomLabel;
      final TextView bottomLabel = ViewBindings.findChildViewById(rootView, id);
      if (bottomLabel == null) {
        break missingId;
      }

      id = R.id.bottomRecycler;
      final RecyclerView bottomRecycler = ViewBindings.findChildViewById(rootView, id);
      if (bottomRecycler == null) {
        break missingId;
      }

      id = R.id.bottomSubLabel;
      final TextView bottomSubLabel = ViewBindings.findChildViewById(rootView, id);
      if (bottomSubLabel == null) {
        break missingId;
      }

      return new ScrollDetailBinding((NestedScrollView) rootView, actionButton, titleLabel,
          progressLayout, recyclerView, subtitleLabel, scrollView, bottomLabel, bottomRecycler,
          bottomSubLabel);
    }
    // Example: if bottomRecycler is absent, id is R.id.bottomRecycler at the break, the six
    // lookups before it have succeeded and their views are discarded, and the message names
    // bottomRecycler.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
