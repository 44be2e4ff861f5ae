/*
 * Wraps the sectioned_index_screen layout: a CoordinatorLayout root with an included app bar and
 * content header, an extended floating action button, an empty-state view, a constraint container,
 * a progress overlay, a RecyclerView, a search icon, a search field and a sectioned index. bind
 * resolves these ten children in that fixed order, binds both includes through their own classes,
 * and stops at the first id it cannot find. inflate feeds a fresh tree into bind. getRoot returns
 * the CoordinatorLayout, which coordinator also references.
 */
package app.databinding;

import com.allator.probuild.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.allator.probuild.app.ui.widget.ProgressBarLayout;
import com.allator.probuild.app.ui.widget.SectionedIndexLayout;

import androidx.viewbinding.ViewBindings;

public final class SectionedIndexScreenBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarBinding appBar;

  @NonNull
  public final CoordinatorLayout coordinator;

  @NonNull
  public final ScrollDetailBinding2 contentHeader;

  @NonNull
  public final ExtendedFloatingActionButton fab;

  /**
   * Typed as a plain View, so any widget under the empty_view id is accepted without a cast.
   */
  @NonNull
  public final View emptyView;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ProgressBarLayout progressBar;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Filled from the search_button id. Because the field name and the id differ, renaming either
   * one means keeping the lookup in bind matched to it.
   */
  @NonNull
  public final ImageView imageView;

  @NonNull
  public final EditText searchInput;

  @NonNull
  public final SectionedIndexLayout sectionedIndex;

  private SectionedIndexScreenBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarBinding appBar, @NonNull CoordinatorLayout coordinator,
      @NonNull ScrollDetailBinding2 contentHeader, @NonNull ExtendedFloatingActionButton fab,
      @NonNull View emptyView, @NonNull ConstraintLayout container,
      @NonNull ProgressBarLayout progressBar, @NonNull RecyclerView recyclerView,
      @NonNull ImageView imageView, @NonNull EditText searchInput,
      @NonNull SectionedIndexLayout sectionedIndex) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.coordinator = coordinator;
    this.contentHeader = contentHeader;
    this.fab = fab;
    this.emptyView = emptyView;
    this.container = container;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.imageView = imageView;
    this.searchInput = searchInput;
    this.sectionedIndex = sectionedIndex;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SectionedIndexScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the parent only supplies layout params. addView then runs
    // only on request and needs a non-null parent.
    View root = inflater.inflate(R.layout.sectioned_index_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SectionedIndexScreenBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.app_bar;
      View appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }
      AppBarBinding binding_appBar = AppBarBinding.bind(appBar);

      // No lookup precedes this cast, so a root that is not a CoordinatorLayout throws
      // ClassCastException once the app bar has been found.
      CoordinatorLayout coordinator = (CoordinatorLayout) rootView;

      id = R.id.content_header;
      View contentHeader = ViewBindings.findChildViewById(rootView, id);
      if (contentHeader == null) {
        break missingId;
      }
      ScrollDetailBinding2 binding_contentHeader = ScrollDetailBinding2.bind(contentHeader);

      id = R.id.fab;
      ExtendedFloatingActionButton fab = (ExtendedFloatingActionButton) ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.empty_view;
      View emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.container;
      ConstraintLayout container = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      // This screen looks up its progress overlay by a screen-specific id, not the progress_bar id
      // used by the list layouts.
      id = R.id.sectioned_index_screen_progress_bar;
      ProgressBarLayout progressBar = (ProgressBarLayout) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.search_button;
      ImageView imageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.search_input;
      EditText searchInput = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      id = R.id.sectioned_index;
      SectionedIndexLayout sectionedIndex = (SectionedIndexLayout) ViewBindings.findChildViewById(rootView, id);
      if (sectionedIndex == null) {
        break missingId;
      }

      // coordinator and the first argument are the same root object. The twelve constructor
      // arguments follow the field order.
      return new SectionedIndexScreenBinding((CoordinatorLayout) rootView, binding_appBar,
          coordinator, binding_contentHeader, fab, emptyView, container, progressBar, recyclerView,
          imageView, searchInput, sectionedIndex);
    }
    // Example: with search_input absent, eight lookups pass, id equals R.id.search_input, and
    // getResourceName gives its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
