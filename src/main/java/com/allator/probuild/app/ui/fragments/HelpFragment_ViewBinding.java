/*
 * Binds the help screen's scroll view to the fragment field and hooks the phone and email buttons
 * to their handlers. All three views are required. The click listeners are debounced, so repeated
 * quick taps do not launch the dial or email intent twice.
 */
package com.allator.probuild.app.ui.fragments;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allator.probuild.R;

public class HelpFragment_ViewBinding implements Unbinder {
  public HelpFragment_ViewBinding(HelpFragment target, View source) {
    // The scroll view must be assigned before onViewCreated runs, because that method passes it
    // straight to ViewUtils.
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", NestedScrollView.class);
    Utils.findRequiredView(source, R.id.phone_button, "method 'onPhoneButtonClicked'")
        .setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.onPhoneButtonClicked();
          }
        });
    Utils.findRequiredView(source, R.id.email_button, "method 'onEmailButtonClicked'")
        .setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.onEmailButtonClicked();
          }
        });
  }

  /**
   * Nothing is released here; the scrollView field keeps its reference after unbind.
   */
  @Override
  @CallSuper
  public void unbind() {
  }
}
