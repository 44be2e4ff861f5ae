/*
 * Binds SecureCodeFragment's annotated fields to views in an inflated layout and connects the
 * verify and resend buttons to its click methods; unbind undoes all of it. The constructor looks
 * up each view by id and throws if one is missing or of the wrong type, while unbind nulls the
 * fields and listeners and may run only once.
 */
package com.allator.probuild.app.ui.fragments.newuser;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.allator.probuild.R;
import com.allator.probuild.app.ui.widget.ProgressBarLayout;
import com.allator.probuild.app.ui.widget.TextInputValidatorLayout;

public class SecureCodeFragment_ViewBinding implements Unbinder {
  /**
   * Cleared in unbind; a null target marks the bindings as already released.
   */
  private SecureCodeFragment target;

  /**
   * Kept so unbind can detach the click listener from the verify button.
   */
  private View verifyButtonView;

  private View resendSmsButtonView;

  /**
   * Required lookups throw with the field name in the message instead of leaving a field null when
   * the layout lacks an id or has a different view type.
   */
  @UiThread
  public SecureCodeFragment_ViewBinding(final SecureCodeFragment target, View source) {
    this.target = target;

    View view;
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar_layout, "field 'appBarLayout'", AppBarLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinator_layout, "field 'coordinatorLayout'", CoordinatorLayout.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", NestedScrollView.class);
    target.contentLayout = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'contentLayout'", ViewGroup.class);
    target.enterCodeTitleText = Utils.findRequiredViewAsType(source, R.id.enter_code_title, "field 'enterCodeTitleText'", TextView.class);
    target.enterCodeDescription = Utils.findRequiredViewAsType(source, R.id.enter_code_description, "field 'enterCodeDescription'", TextView.class);
    target.errorLabel = Utils.findRequiredViewAsType(source, R.id.error_label, "field 'errorLabel'", TextView.class);
    target.secureCodeTextLayout = Utils.findRequiredViewAsType(source, R.id.secure_code_text_layout, "field 'secureCodeTextLayout'", TextInputValidatorLayout.class);
    target.secureCodeEditText = Utils.findRequiredViewAsType(source, R.id.secure_code_text, "field 'secureCodeEditText'", EditText.class);
    target.verifyButtonLayout = Utils.findRequiredViewAsType(source, R.id.verify_button_layout, "field 'verifyButtonLayout'", ProgressBarLayout.class);
    // verify_button is looked up once and serves both as the verifyButton field and as the click
    // target.
    view = Utils.findRequiredView(source, R.id.verify_button, "field 'verifyButton' and method 'onVerifyButtonPressed'");
    target.verifyButton = Utils.castView(view, R.id.verify_button, "field 'verifyButton'", Button.class);
    verifyButtonView = view;
    // The debouncing listener ignores further clicks until its reset has run, so a quick double
    // tap does not call onVerifyButtonPressed twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onVerifyButtonPressed();
      }
    });
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.resendSMSButtonLayout = Utils.findRequiredViewAsType(source, R.id.resend_sms_button_layout, "field 'resendSMSButtonLayout'", ProgressBarLayout.class);
    // The resend button has only a click method and no field, so it is held only in
    // resendSmsButtonView.
    view = Utils.findRequiredView(source, R.id.resend_sms_button, "method 'onResendSmsButtonSelected'");
    resendSmsButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onResendSmsButtonSelected();
      }
    });
  }

  /**
   * Throws IllegalStateException on a second call. Nulling the fragment's fields leaves it holding
   * no views once unbound, and getErrorMessage allows for that null errorLabel.
   */
  @Override
  @CallSuper
  public void unbind() {
    SecureCodeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appBarLayout = null;
    target.toolbar = null;
    target.coordinatorLayout = null;
    target.scrollView = null;
    target.contentLayout = null;
    target.enterCodeTitleText = null;
    target.enterCodeDescription = null;
    target.errorLabel = null;
    target.secureCodeTextLayout = null;
    target.secureCodeEditText = null;
    target.verifyButtonLayout = null;
    target.verifyButton = null;
    target.progressBar = null;
    target.resendSMSButtonLayout = null;

    // Removing the listeners drops the views' references to the fragment through the anonymous
    // click listeners.
    verifyButtonView.setOnClickListener(null);
    verifyButtonView = null;
    resendSmsButtonView.setOnClickListener(null);
    resendSmsButtonView = null;
  }
}
