/*
 * Connects a PasswordCreateFragment to the views of its layout and later releases them. The
 * constructor fills every bound field of the fragment by id from the source view. It also makes
 * the setup button call onSetupButtonPressed through a debouncing listener. unbind() sets those
 * fields to null and removes that listener; it works once and throws on any later call.
 */
package com.allator.probuild.app.ui.fragments.newuser;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.allator.probuild.R;
import com.allator.probuild.app.ui.widget.ProgressBarLayout;
import com.allator.probuild.app.ui.widget.TextInputValidatorLayout;

public class PasswordCreateFragment_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind(); a null value means this binding has already been released.
   */
  private PasswordCreateFragment target;

  /**
   * Held only so unbind() can detach the click listener from the setup button.
   */
  private View setupButtonView;

  public PasswordCreateFragment_ViewBinding(final PasswordCreateFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws when its id is missing from source or names a view of another type, and
    // the message carries the quoted field description.
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar_layout, "field 'appBarLayout'", AppBarLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", NestedScrollView.class);
    target.contentView = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'contentView'", ViewGroup.class);
    target.errorLabel = Utils.findRequiredViewAsType(source, R.id.error_label, "field 'errorLabel'", TextView.class);
    // Layouts and their edit texts are bound separately: the fragment validates through the
    // layouts and reads the typed text from the edit texts.
    target.newPasswordTextLayout = Utils.findRequiredViewAsType(source, R.id.new_password_text_layout, "field 'newPasswordTextLayout'", TextInputValidatorLayout.class);
    target.newPasswordEditText = Utils.findRequiredViewAsType(source, R.id.new_password_text, "field 'newPasswordEditText'", EditText.class);
    target.confirmPasswordTextLayout = Utils.findRequiredViewAsType(source, R.id.confirm_password_text_layout, "field 'confirmPasswordTextLayout'", TextInputValidatorLayout.class);
    target.confirmPasswordEditText = Utils.findRequiredViewAsType(source, R.id.confirm_password_text, "field 'confirmPasswordEditText'", EditText.class);
    target.setupButtonLayout = Utils.findRequiredViewAsType(source, R.id.setup_button_layout, "field 'setupButtonLayout'", ProgressBarLayout.class);
    // Looked up untyped first so one reference serves the typed field, the listener and
    // setupButtonView.
    view = Utils.findRequiredView(source, R.id.setup_button, "field 'setupButton' and method 'onSetupButtonPressed'");
    target.setupButton = Utils.castView(view, R.id.setup_button, "field 'setupButton'", Button.class);
    setupButtonView = view;
    // The debouncing listener ignores further clicks until the first has been processed, so a
    // double tap calls onSetupButtonPressed once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onSetupButtonPressed();
      }
    });
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    PasswordCreateFragment target = this.target;
    // Guards against a second unbind(), at which point setupButtonView would already be null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appBarLayout = null;
    target.toolbar = null;
    target.scrollView = null;
    target.contentView = null;
    target.errorLabel = null;
    target.newPasswordTextLayout = null;
    target.newPasswordEditText = null;
    target.confirmPasswordTextLayout = null;
    target.confirmPasswordEditText = null;
    target.setupButtonLayout = null;
    target.setupButton = null;
    target.progressBar = null;

    // Removing the listener ends the button's reference to the fragment, so later clicks no longer
    // reach it.
    setupButtonView.setOnClickListener(null);
    setupButtonView = null;
  }
}
