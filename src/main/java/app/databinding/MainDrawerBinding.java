/*
 * Binds the main_drawer layout, whose root is a DrawerLayout holding a coordinator, a FAB, two
 * fragment containers, a navigation view, a view pager and an included tabbed app bar. inflate
 * builds the tree and bind resolves every required view. The first missing one aborts binding with
 * a NullPointerException that names its id. The included part is bound through
 * TabbedAppBarBinding, so its own required views are checked during this bind.
 */
package app.databinding;

import com.allator.probuild.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

public final class MainDrawerBinding {
  @NonNull
  private final DrawerLayout rootView;

  /**
   * Unlike layouts that use the root as coordinator, this one is a child found by id coordinator.
   */
  @NonNull
  public final CoordinatorLayout coordinator;

  /**
   * Same object as rootView, because bind casts the root.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final FragmentContainerView fragmentContainer;

  @NonNull
  public final NavigationView navigationView;

  /**
   * Built by TabbedAppBarBinding.bind from the view with id included_drawer.
   */
  @NonNull
  public final TabbedAppBarBinding includedDrawer;

  @NonNull
  public final FragmentContainerView bottomFragment;

  @NonNull
  public final ViewPager2 viewPager;

  private MainDrawerBinding(@NonNull DrawerLayout rootView, @NonNull CoordinatorLayout coordinator,
      @NonNull DrawerLayout drawerLayout, @NonNull FloatingActionButton fab,
      @NonNull FragmentContainerView fragmentContainer, @NonNull NavigationView navigationView,
      @NonNull TabbedAppBarBinding includedDrawer, @NonNull FragmentContainerView bottomFragment,
      @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.coordinator = coordinator;
    this.drawerLayout = drawerLayout;
    this.fab = fab;
    this.fragmentContainer = fragmentContainer;
    this.navigationView = navigationView;
    this.includedDrawer = includedDrawer;
    this.bottomFragment = bottomFragment;
    this.viewPager = viewPager;
  }

  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainDrawerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainDrawerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached keeps attachment under this method's control; a null parent is only
    // allowed when attachToParent is false.
    View root = inflater.inflate(R.layout.main_drawer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainDrawerBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.coordinator;
      CoordinatorLayout coordinator = ViewBindings.findChildViewById(rootView, id);
      if (coordinator == null) {
        break missingId;
      }

      // A root that is not a DrawerLayout throws ClassCastException here, after the coordinator
      // has been found.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.fab;
      FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.fragment_container;
      FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.navigation_view;
      NavigationView navigationView = ViewBindings.findChildViewById(rootView, id);
      if (navigationView == null) {
        break missingId;
      }

      id = R.id.included_drawer;
      View includedDrawer = ViewBindings.findChildViewById(rootView, id);
      if (includedDrawer == null) {
        break missingId;
      }
      // Runs before bottom_fragment and view_pager are looked up, so an error inside the included
      // layout surfaces before any later missing view is reported.
      TabbedAppBarBinding binding_includedDrawer = TabbedAppBarBinding.bind(includedDrawer);

      id = R.id.bottom_fragment;
      FragmentContainerView bottomFragment = ViewBindings.findChildViewById(rootView, id);
      if (bottomFragment == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      return new MainDrawerBinding((DrawerLayout) rootView, coordinator, drawerLayout, fab,
          fragmentContainer, navigationView, binding_includedDrawer, bottomFragment, viewPager);
    }
    // Lookup order decides the reported id: coordinator, fab, fragment_container, navigation_view,
    // included_drawer, bottom_fragment, view_pager. With fab and view_pager both missing, only fab
    // is named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
