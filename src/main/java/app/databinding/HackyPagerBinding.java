/*
 * Binds hacky_pager. bind casts the root to the coordinator, binds the included toolbar through
 * IncludedToolbarBinding, then finds the pager, throwing a NullPointerException that names the
 * first view absent. The nested binding gives callers the toolbar without a separate lookup.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.allator.probuild.R;

/**
 * Holds the views of hacky_pager: the photo pager under the screen's toolbar. coordinator and
 * getRoot() are the same CoordinatorLayout; includedLayout is the binding of the included toolbar.
 */
public final class HackyPagerBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final CoordinatorLayout coordinator;

  @NonNull
  public final IncludedToolbarBinding includedLayout;

  @NonNull
  public final ViewPager pager;

  private HackyPagerBinding(@NonNull CoordinatorLayout rootView,
      @NonNull CoordinatorLayout coordinator, @NonNull IncludedToolbarBinding includedLayout,
      @NonNull ViewPager pager) {
    this.rootView = rootView;
    this.coordinator = coordinator;
    this.includedLayout = includedLayout;
    this.pager = pager;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HackyPagerBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given and the root is never attached, so it carries no layout params from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HackyPagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.hacky_pager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HackyPagerBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // This cast runs before any lookup, so a root that is not a CoordinatorLayout throws
      // ClassCastException even when children are also missing.
      CoordinatorLayout coordinator = (CoordinatorLayout) rootView;

      id = R.id.included_toolbar;
      View includedLayout = ViewBindings.findChildViewById(rootView, id);
      if (includedLayout == null) {
        break missingId;
      }
      // Built before the pager is looked up, so a missing toolbar inside the include, or an
      // include root that is not an AppBarLayout, throws from IncludedToolbarBinding.bind ahead of
      // any check for the pager.
      IncludedToolbarBinding binding_includedLayout = IncludedToolbarBinding.bind(includedLayout);

      id = R.id.pager;
      ViewPager pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      return new HackyPagerBinding((CoordinatorLayout) rootView, coordinator,
          binding_includedLayout, pager);
    }
    // id still holds the id of whichever lookup failed, either the include's or the pager's.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
