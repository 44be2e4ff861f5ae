/*
 * Binds the views of a BusinessSelectFragment layout to that fragment's fields, wires the
 * create-new-business click, and clears it all again. The constructor finds each view by id in the
 * given source view and assigns it to the target's field. unbind() sets those fields to null and
 * detaches the click listener. unbind() can run only once per binding: it clears the stored target
 * and throws on any later call.
 */
package com.allator.probuild.app.ui.fragments.newuser;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.allator.probuild.R;

public class BusinessSelectFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind(); a null value marks this binding as already released.
   */
  private BusinessSelectFragment target;

  /**
   * Kept only so unbind() can remove the click listener attached here; the fragment's own button
   * field is nulled separately.
   */
  private View createNewBusinessView;

  public BusinessSelectFragment_ViewBinding(final BusinessSelectFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws, with the quoted field text in its message, when the id is
    // absent from source or the view has another type. A layout missing one of these ids therefore
    // fails during binding.
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar_layout, "field 'appBarLayout'", AppBarLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", NestedScrollView.class);
    target.contentView = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'contentView'", ViewGroup.class);
    target.businessSelectDescriptionView = Utils.findRequiredViewAsType(source, R.id.business_select_description, "field 'businessSelectDescriptionView'", TextView.class);
    // The button is found as a plain View first so one reference can serve the typed field, the
    // click listener and createNewBusinessView.
    view = Utils.findRequiredView(source, R.id.create_new_business, "field 'createNewBusinessButton' and method 'onCreateNewBusinessButtonPressed'");
    target.createNewBusinessButton = Utils.castView(view, R.id.create_new_business, "field 'createNewBusinessButton'", Button.class);
    createNewBusinessView = view;
    // DebouncingOnClickListener drops further clicks until the main thread has processed the
    // first, so a quick double tap calls onCreateNewBusinessButtonPressed once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onCreateNewBusinessButtonPressed();
      }
    });
    target.errorLabel = Utils.findRequiredViewAsType(source, R.id.error_label, "field 'errorLabel'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.businessListRecyclerView = Utils.findRequiredViewAsType(source, R.id.business_list, "field 'businessListRecyclerView'", RecyclerView.class);
    // Bound without a type check, so any view class in the layout fits this field.
    target.businessListEmptyView = Utils.findRequiredView(source, R.id.business_list_empty_view, "field 'businessListEmptyView'");
  }

  @Override
  public void unbind() {
    BusinessSelectFragment target = this.target;
    // A second unbind() fails here, before reaching createNewBusinessView, which the first call
    // already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appBarLayout = null;
    target.toolbar = null;
    target.swipeRefreshLayout = null;
    target.scrollView = null;
    target.contentView = null;
    target.businessSelectDescriptionView = null;
    target.createNewBusinessButton = null;
    target.errorLabel = null;
    target.progressBar = null;
    target.businessListRecyclerView = null;
    target.businessListEmptyView = null;

    // Detaching the listener ends the button's reference to the target, so later clicks no longer
    // reach the fragment.
    createNewBusinessView.setOnClickListener(null);
    createNewBusinessView = null;
  }
}
