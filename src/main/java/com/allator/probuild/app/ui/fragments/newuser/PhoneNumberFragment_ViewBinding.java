/*
 * Connects PhoneNumberFragment's view fields to its inflated layout and routes taps on the next
 * and auto-fill buttons to the fragment's handlers. The constructor assigns each field through c_2
 * calls keyed by layout id, keeping the two button views so their listeners can be removed later.
 * unbind clears the fields, then detaches both listeners; a second call throws
 * IllegalStateException.
 */
package com.allator.probuild.app.ui.fragments.newuser;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;

import com.google.android.material.appbar.AppBarLayout;
import com.allator.probuild.R;
import com.allator.probuild.app.ui.widget.ProgressBarLayout;
import com.allator.probuild.app.ui.widget.TextInputValidatorLayout;

import q4.b_2;
import q4.c_2;

public class PhoneNumberFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  private PhoneNumberFragment target;

  /**
   * Button views are kept only so unbind can detach the click listeners set in the constructor.
   */
  private View nextButtonView;
  private View autoFillButtonView;

  public PhoneNumberFragment_ViewBinding(final PhoneNumberFragment target, View source) {
    this.target = target;

    target.appBarLayout = c_2.c(source, R.id.app_bar_layout, "field 'appBarLayout'", AppBarLayout.class);
    target.toolbar = c_2.c(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.coordinatorLayout = c_2.c(source, R.id.coordinator_layout, "field 'coordinatorLayout'", CoordinatorLayout.class);
    target.scrollView = c_2.c(source, R.id.scroll_view, "field 'scrollView'", NestedScrollView.class);
    target.contentLayout = c_2.c(source, R.id.content_layout, "field 'contentLayout'", ViewGroup.class);
    target.errorLabel = c_2.c(source, R.id.error_label, "field 'errorLabel'", TextView.class);
    target.enterNumberTitleText = c_2.c(source, R.id.enter_number_title, "field 'enterNumberTitleText'", TextView.class);
    target.enterNumberDescriptionText = c_2.c(source, R.id.enter_number_description, "field 'enterNumberDescriptionText'", TextView.class);
    target.supportPhoneNumberLabel = c_2.c(source, R.id.support_phone_number_label, "field 'supportPhoneNumberLabel'", TextView.class);
    target.countrySpinner = c_2.c(source, R.id.country_spinner, "field 'countrySpinner'", Spinner.class);
    target.phoneNumberTextLayout = c_2.c(source, R.id.phone_number_text_layout, "field 'phoneNumberTextLayout'", TextInputValidatorLayout.class);
    target.phoneNumberEditText = c_2.c(source, R.id.phone_number_text, "field 'phoneNumberEditText'", EditText.class);
    target.nextButtonLayout = c_2.c(source, R.id.next_button_layout, "field 'nextButtonLayout'", ProgressBarLayout.class);
    // The local view is reused: first the next button, then reassigned to the auto-fill button, so
    // each listener is attached before the variable moves on.
    View view = c_2.b(source, R.id.next_button, "field 'nextButton' and method 'onNextButtonPressed'");
    target.nextButton = c_2.a(view, R.id.next_button, "field 'nextButton'", Button.class);
    nextButtonView = view;
    // The listener calls onNextButtonPressed on the captured final target, which submits the
    // entered number.
    view.setOnClickListener(new b_2() {
      @Override
      public void b(View clickedView) {
        target.onNextButtonPressed();
      }
    });
    view = c_2.b(source, R.id.auto_fill_button, "field 'autoFillButton' and method 'onAutoFillButtonPressed'");
    target.autoFillButton = c_2.a(view, R.id.auto_fill_button, "field 'autoFillButton'", Button.class);
    autoFillButtonView = view;
    // Taps start the phone number hint request through onAutoFillButtonPressed.
    view.setOnClickListener(new b_2() {
      @Override
      public void b(View clickedView) {
        target.onAutoFillButtonPressed();
      }
    });
    target.progressBar = c_2.c(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    PhoneNumberFragment target = this.target;
    // this.target is read and cleared first, so the fields are cleared on the fragment bound in
    // the constructor.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appBarLayout = null;
    target.toolbar = null;
    target.coordinatorLayout = null;
    target.scrollView = null;
    target.contentLayout = null;
    target.errorLabel = null;
    target.enterNumberTitleText = null;
    target.enterNumberDescriptionText = null;
    target.supportPhoneNumberLabel = null;
    target.countrySpinner = null;
    target.phoneNumberTextLayout = null;
    target.phoneNumberEditText = null;
    target.nextButtonLayout = null;
    target.nextButton = null;
    target.autoFillButton = null;
    target.progressBar = null;

      // Removing both listeners drops the button views' references to the captured fragment.
      nextButtonView.setOnClickListener(null);
      nextButtonView = null;
      autoFillButtonView.setOnClickListener(null);
      autoFillButtonView = null;
  }
}
