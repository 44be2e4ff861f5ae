/*
 * Wraps the fragment_screen layout: a CoordinatorLayout root with three buttons, a fragment
 * container, a linear content layout and a toolbar. inflate creates the tree and delegates to
 * bind, which checks the six children in order and builds the holder only when all are found. The
 * coordinator field is the root itself, so coordinator and getRoot reach the same view.
 */
package app.databinding;

import com.allator.probuild.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentContainerView;

import androidx.viewbinding.ViewBindings;

public final class FragmentScreenBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final Button firstButton;

  @NonNull
  public final CoordinatorLayout coordinator;

  @NonNull
  public final Button secondButton;

  @NonNull
  public final Button thirdButton;

  @NonNull
  public final FragmentContainerView fragmentContainer;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final Toolbar toolbar;

  private FragmentScreenBinding(@NonNull CoordinatorLayout rootView, @NonNull Button firstButton,
      @NonNull CoordinatorLayout coordinator, @NonNull Button secondButton,
      @NonNull Button thirdButton, @NonNull FragmentContainerView fragmentContainer,
      @NonNull LinearLayout contentLayout, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.firstButton = firstButton;
    this.coordinator = coordinator;
    this.secondButton = secondButton;
    this.thirdButton = thirdButton;
    this.fragmentContainer = fragmentContainer;
    this.contentLayout = contentLayout;
    this.toolbar = toolbar;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. The view is attached afterwards, and only when
    // attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentScreenBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before searching, so a break leaves behind the id of the view that was
    // missing. The final block turns that id into a resource name.
    missingId: {
      id = R.id.first_button;
      Button firstButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (firstButton == null) {
        break missingId;
      }

      // This cast sits between the first and second button lookups with no lookup of its own, so
      // id still holds R.id.first_button. A wrong root type throws ClassCastException rather than
      // the missing-view error.
      CoordinatorLayout coordinator = (CoordinatorLayout) rootView;

      id = R.id.second_button;
      Button secondButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      id = R.id.third_button;
      Button thirdButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (thirdButton == null) {
        break missingId;
      }

      id = R.id.fragment_container;
      // The cast assumes the view with this id is a FragmentContainerView. A view of another type
      // under the same id throws ClassCastException instead of breaking.
      FragmentContainerView fragmentContainer = (FragmentContainerView) ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.content_layout;
      LinearLayout contentLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new FragmentScreenBinding((CoordinatorLayout) rootView, firstButton, coordinator,
          secondButton, thirdButton, fragmentContainer, contentLayout, toolbar);
    }
    // Example: with toolbar the only absent child, all five earlier checks pass, id equals
    // R.id.toolbar, and the thrown message ends with that resource's name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
