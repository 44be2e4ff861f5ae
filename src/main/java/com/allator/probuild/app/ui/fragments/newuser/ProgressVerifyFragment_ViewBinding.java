/*
 * Connects a ProgressVerifyFragment to its inflated layout. The constructor looks up each view by
 * id, casts it, stores it in the fragment's fields, and attaches the long-click and click
 * listeners that forward to the fragment's handler methods. unbind reverses this: it clears the
 * fields and detaches the listeners, and it may be called only once.
 */
package com.allator.probuild.app.ui.fragments.newuser;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;

import com.google.android.material.appbar.AppBarLayout;
import com.allator.probuild.R;
import com.allator.probuild.app.ui.widget.ProgressBarLayout;

import binding.ClickListener;
import binding.ViewFinder;

public class ProgressVerifyFragment_ViewBinding implements Unbinder {
  /**
   * Fragment being bound; set to null by unbind, which is how a second unbind call is detected.
   */
  private ProgressVerifyFragment target;

  /**
   * Listener-bearing views are kept here so unbind can remove their listeners after the fragment's
   * own fields are cleared.
   */
  private View viewVerifyTitle;

  private View viewEnterCodeButton;

  private View viewResendSmsButton;

  /**
   * Expects the fragment and the root view returned by its layout inflation, and runs on the UI
   * thread since it attaches view listeners.
   */
  @UiThread
  public ProgressVerifyFragment_ViewBinding(final ProgressVerifyFragment target, View source) {
    this.target = target;

    View view;
    target.appBarLayout = ViewFinder.findRequiredViewAsType(source, R.id.app_bar_layout, "field 'appBarLayout'", AppBarLayout.class);
    target.toolbar = ViewFinder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.coordinatorLayout = ViewFinder.findRequiredViewAsType(source, R.id.coordinator_layout, "field 'coordinatorLayout'", CoordinatorLayout.class);
    target.scrollView = ViewFinder.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", NestedScrollView.class);
    // verify_title is both a field and a long-click source, so it is looked up once, then cast and
    // stored, and also kept for listener removal.
    view = ViewFinder.findRequiredView(source, R.id.verify_title, "field 'verifyTitle' and method 'onTitleLongPressed'");
    target.verifyTitle = ViewFinder.castView(view, R.id.verify_title, "field 'verifyTitle'", TextView.class);
    viewVerifyTitle = view;
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        // The fragment's return value is passed back as whether the long click was consumed.
        return target.onTitleLongPressed();
      }
    });
    target.logInTitle = ViewFinder.findRequiredViewAsType(source, R.id.log_in_title, "field 'logInTitle'", TextView.class);
    target.verifyDescription = ViewFinder.findRequiredViewAsType(source, R.id.verify_description, "field 'verifyDescription'", TextView.class);
    target.logInDescription = ViewFinder.findRequiredViewAsType(source, R.id.log_in_description, "field 'logInDescription'", TextView.class);
    target.progressBar = ViewFinder.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.actionButton = ViewFinder.findRequiredViewAsType(source, R.id.action_button, "field 'actionButton'", Button.class);
    target.businessLayout = ViewFinder.findRequiredViewAsType(source, R.id.business_layout, "field 'businessLayout'", ViewGroup.class);
    // Stored as a plain View, so no cast is needed.
    target.businessLayoutBackground = ViewFinder.findRequiredView(source, R.id.business_layout_background, "field 'businessLayoutBackground'");
    target.businessLogoImage = ViewFinder.findRequiredViewAsType(source, R.id.business_logo, "field 'businessLogoImage'", ImageView.class);
    target.businessNameText = ViewFinder.findRequiredViewAsType(source, R.id.business_name, "field 'businessNameText'", TextView.class);
    target.userNameText = ViewFinder.findRequiredViewAsType(source, R.id.user_name, "field 'userNameText'", TextView.class);
    target.resendSMSButtonLayout = ViewFinder.findRequiredViewAsType(source, R.id.resend_sms_button_layout, "field 'resendSMSButtonLayout'", ProgressBarLayout.class);
    view = ViewFinder.findRequiredView(source, R.id.enter_code_button, "field 'enterCodeButton' and method 'onEnterCodeButtonSelected'");
    target.enterCodeButton = ViewFinder.castView(view, R.id.enter_code_button, "field 'enterCodeButton'", Button.class);
    viewEnterCodeButton = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEnterCodeButtonSelected();
      }
    });
    // The resend button has no fragment field; only its click listener is bound.
    view = ViewFinder.findRequiredView(source, R.id.resend_sms_button, "method 'onResendSmsButtonSelected'");
    viewResendSmsButton = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View p0) {
        target.onResendSmsButtonSelected();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ProgressVerifyFragment target = this.target;
    // A second call throws rather than clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so the binding no longer refers to the fragment once unbinding
    // starts.
    this.target = null;

    target.appBarLayout = null;
    target.toolbar = null;
    target.coordinatorLayout = null;
    target.scrollView = null;
    target.verifyTitle = null;
    target.logInTitle = null;
    target.verifyDescription = null;
    target.logInDescription = null;
    target.progressBar = null;
    target.actionButton = null;
    target.businessLayout = null;
    target.businessLayoutBackground = null;
    target.businessLogoImage = null;
    target.businessNameText = null;
    target.userNameText = null;
    target.resendSMSButtonLayout = null;
    target.enterCodeButton = null;

    // Removes the listeners so the views no longer hold closures that refer to the fragment.
    viewVerifyTitle.setOnLongClickListener(null);
    viewVerifyTitle = null;
    viewEnterCodeButton.setOnClickListener(null);
    viewEnterCodeButton = null;
    viewResendSmsButton.setOnClickListener(null);
    viewResendSmsButton = null;
  }
}
