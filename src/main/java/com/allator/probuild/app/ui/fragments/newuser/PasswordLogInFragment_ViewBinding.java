/*
 * Connects PasswordLogInFragment's view fields to the inflated layout and routes taps on the
 * log-in button to its onLogInButtonPressed handler. The constructor fills every field through c_2
 * calls keyed by layout id and attaches the click listener. unbind may run only once and clears
 * the same fields and the listener.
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

import com.google.android.material.appbar.AppBarLayout;
import com.allator.probuild.R;
import com.allator.probuild.app.ui.widget.ProgressBarLayout;
import com.allator.probuild.app.ui.widget.TextInputValidatorLayout;

import q4.b_2;
import q4.c_2;

public class PasswordLogInFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind; a null value afterwards marks the binding as cleared.
   */
  private PasswordLogInFragment target;

  /**
   * The log-in button view is kept separately so unbind can remove its click listener after the
   * fragment's fields are cleared.
   */
  private View logInButtonView;

  public PasswordLogInFragment_ViewBinding(final PasswordLogInFragment target, View source) {
    this.target = target;

    target.appBarLayout = c_2.c(source, R.id.app_bar_layout, "field 'appBarLayout'", AppBarLayout.class);
    target.toolbar = c_2.c(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.scrollView = c_2.c(source, R.id.scroll_view, "field 'scrollView'", NestedScrollView.class);
    target.contentView = c_2.c(source, R.id.content_layout, "field 'contentView'", ViewGroup.class);
    target.errorLabel = c_2.c(source, R.id.error_label, "field 'errorLabel'", TextView.class);
    target.passwordTextLayout = c_2.c(source, R.id.password_text_layout, "field 'passwordTextLayout'", TextInputValidatorLayout.class);
    target.passwordEditText = c_2.c(source, R.id.password_text, "field 'passwordEditText'", EditText.class);
    target.logInButtonLayout = c_2.c(source, R.id.log_in_button_layout, "field 'logInButtonLayout'", ProgressBarLayout.class);
    // The button view is fetched once and reused for the typed field and for the listener, because
    // this id carries both a field and a click handler.
    View view = c_2.b(source, R.id.log_in_button, "field 'logInButton' and method 'onLogInButtonPressed'");
    target.logInButton = c_2.a(view, R.id.log_in_button, "field 'logInButton'", Button.class);
    logInButtonView = view;
    // target is a final parameter captured by the listener, so taps keep reaching the fragment
    // given here even after this.target is cleared; unbind removes the listener to end that.
    view.setOnClickListener(new b_2() {
      @Override
      public void b(View clickedView) {
        target.onLogInButtonPressed();
      }
    });
    target.progressBar = c_2.c(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    PasswordLogInFragment target = this.target;
    // A second call throws instead of repeating the cleanup.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appBarLayout = null;
    target.toolbar = null;
    target.scrollView = null;
    target.contentView = null;
    target.errorLabel = null;
    target.passwordTextLayout = null;
    target.passwordEditText = null;
    target.logInButtonLayout = null;
    target.logInButton = null;
    target.progressBar = null;

      // Detaching the listener drops the button view's reference to the captured fragment.
      logInButtonView.setOnClickListener(null);
      logInButtonView = null;
  }
}
