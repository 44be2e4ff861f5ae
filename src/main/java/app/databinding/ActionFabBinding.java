/*
 * Holds typed references to the views of the action_fab layout, so callers do not look them up by
 * id. Both inflate methods build the layout and pass its root to bind. bind checks each required
 * view in a fixed order and builds the holder only when every one is present. The root is a
 * CoordinatorLayout, and the included header is wrapped in its own DoubleAppBarBinding.
 */
package app.databinding;

import com.allator.probuild.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class ActionFabBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Built by DoubleAppBarBinding.bind from the view with id included_header, so that binding's own
   * checks run before frame_container is looked up.
   */
  @NonNull
  public final DoubleAppBarBinding includedLayout;

  @NonNull
  public final FrameLayout frameContainer;

  /**
   * Same object as rootView, because bind casts the root instead of looking up a child; getRoot()
   * and coordinator return one view.
   */
  @NonNull
  public final CoordinatorLayout coordinator;

  @NonNull
  public final FrameLayout topFrame;

  @NonNull
  public final LinearLayout buttonRow;

  @NonNull
  public final FloatingActionButton primaryFab;

  @NonNull
  public final FloatingActionButton secondaryFab;

  private ActionFabBinding(@NonNull CoordinatorLayout rootView,
      @NonNull DoubleAppBarBinding includedLayout, @NonNull FrameLayout frameContainer,
      @NonNull CoordinatorLayout coordinator, @NonNull FrameLayout topFrame,
      @NonNull LinearLayout buttonRow, @NonNull FloatingActionButton primaryFab,
      @NonNull FloatingActionButton secondaryFab) {
    this.rootView = rootView;
    this.includedLayout = includedLayout;
    this.frameContainer = frameContainer;
    this.coordinator = coordinator;
    this.topFrame = topFrame;
    this.buttonRow = buttonRow;
    this.primaryFab = primaryFab;
    this.secondaryFab = secondaryFab;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionFabBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActionFabBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflates with attach set to false, so a non-null parent only supplies layout params and
    // addView below does any attaching. When attachToParent is true, parent must be non-null or
    // addView throws NullPointerException.
    View root = inflater.inflate(R.layout.action_fab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionFabBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.included_header;
      View includedLayout = ViewBindings.findChildViewById(rootView, id);
      if (includedLayout == null) {
        break missingId;
      }
      DoubleAppBarBinding binding_includedLayout = DoubleAppBarBinding.bind(includedLayout);

      id = R.id.frame_container;
      FrameLayout frameContainer = ViewBindings.findChildViewById(rootView, id);
      if (frameContainer == null) {
        break missingId;
      }

      // Coming between lookups, this cast throws ClassCastException for a non-CoordinatorLayout
      // root only after included_header and frame_container have been found.
      CoordinatorLayout coordinator = (CoordinatorLayout) rootView;

      id = R.id.top_frame;
      FrameLayout topFrame = ViewBindings.findChildViewById(rootView, id);
      if (topFrame == null) {
        break missingId;
      }

      id = R.id.button_row;
      LinearLayout buttonRow = ViewBindings.findChildViewById(rootView, id);
      if (buttonRow == null) {
        break missingId;
      }

      id = R.id.primary_fab;
      FloatingActionButton primaryFab = ViewBindings.findChildViewById(rootView, id);
      if (primaryFab == null) {
        break missingId;
      }

      id = R.id.secondary_fab;
      FloatingActionButton secondaryFab = ViewBindings.findChildViewById(rootView, id);
      if (secondaryFab == null) {
        break missingId;
      }

      return new ActionFabBinding((CoordinatorLayout) rootView, binding_includedLayout,
          frameContainer, coordinator, topFrame, buttonRow, primaryFab, secondaryFab);
    }
    // id still holds the last id tried, so the message names the first absent view in lookup
    // order. For example, with top_frame missing the text ends in the package:type/entry name of
    // top_frame.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
