/*
 * Binds the view_pager_screen layout: a ConstraintLayout root, also exposed as
 * constraintMenuLayout, holding a ViewPager2, two image buttons and four buttons for previous,
 * next, skip and a request action. bind looks up the seven children in a fixed order, throwing
 * with the resource name of the first absent one, and builds a holder whose fields never change.
 * inflate creates the tree unattached and adds it to parent itself only when asked.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.allator.probuild.R;

public final class ViewPagerScreenBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * closeMenuButton and imgMenuClose are distinct ImageButtons found under separate ids; nothing
   * here ties one to the other.
   */
  @NonNull
  public final ImageButton closeMenuButton;

  /**
   * Same object as rootView and getRoot(), obtained by casting the root.
   */
  @NonNull
  public final ConstraintLayout constraintMenuLayout;

  @NonNull
  public final Button handleMenuRequest;

  @NonNull
  public final ImageButton imgMenuClose;

  /**
   * No adapter or callback is attached here; bind only finds the view.
   */
  @NonNull
  public final ViewPager2 introViewPager;

  @NonNull
  public final Button menuOptionPrevious;

  @NonNull
  public final Button menuOptionNext;

  @NonNull
  public final Button menuOptionSkip;

  private ViewPagerScreenBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton closeMenuButton, @NonNull ConstraintLayout constraintMenuLayout,
      @NonNull Button handleMenuRequest, @NonNull ImageButton imgMenuClose,
      @NonNull ViewPager2 introViewPager, @NonNull Button menuOptionPrevious,
      @NonNull Button menuOptionNext, @NonNull Button menuOptionSkip) {
    this.rootView = rootView;
    this.closeMenuButton = closeMenuButton;
    this.constraintMenuLayout = constraintMenuLayout;
    this.handleMenuRequest = handleMenuRequest;
    this.imgMenuClose = imgMenuClose;
    this.introViewPager = introViewPager;
    this.menuOptionPrevious = menuOptionPrevious;
    this.menuOptionNext = menuOptionNext;
    this.menuOptionSkip = menuOptionSkip;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewPagerScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand below, so parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.view_pager_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewPagerScreenBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // Lookups run in declaration order; e.g. with imgMenuClose and menuOptionSkip both absent,
      // the message names imgMenuClose.
      id = R.id.closeMenuButton;
      ImageButton closeMenuButton = ViewBindings.findChildViewById(rootView, id);
      if (closeMenuButton == null) {
        break missingId;
      }

      // The cast comes after the first lookup, so a root of another type throws ClassCastException
      // only once closeMenuButton has been found, and before later ids are checked.
      ConstraintLayout constraintMenuLayout = (ConstraintLayout) rootView;

      id = R.id.handleMenuRequest;
      Button handleMenuRequest = ViewBindings.findChildViewById(rootView, id);
      if (handleMenuRequest == null) {
        break missingId;
      }

      id = R.id.imgMenuClose;
      ImageButton imgMenuClose = ViewBindings.findChildViewById(rootView, id);
      if (imgMenuClose == null) {
        break missingId;
      }

      id = R.id.introViewPager;
      ViewPager2 introViewPager = ViewBindings.findChildViewById(rootView, id);
      if (introViewPager == null) {
        break missingId;
      }

      id = R.id.menuOptionPrevious;
      Button menuOptionPrevious = ViewBindings.findChildViewById(rootView, id);
      if (menuOptionPrevious == null) {
        break missingId;
      }

      id = R.id.menuOptionNext;
      Button menuOptionNext = ViewBindings.findChildViewById(rootView, id);
      if (menuOptionNext == null) {
        break missingId;
      }

      id = R.id.menuOptionSkip;
      Button menuOptionSkip = ViewBindings.findChildViewById(rootView, id);
      if (menuOptionSkip == null) {
        break missingId;
      }

      // The root is cast again here; it is the same object as constraintMenuLayout.
      return new ViewPagerScreenBinding((ConstraintLayout) rootView, closeMenuButton,
          constraintMenuLayout, handleMenuRequest, imgMenuClose, introViewPager,
          menuOptionPrevious, menuOptionNext, menuOptionSkip);
    }
    // getResourceName turns the stored int id into its full resource name, and the failure is
    // raised as a NullPointerException carrying that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
