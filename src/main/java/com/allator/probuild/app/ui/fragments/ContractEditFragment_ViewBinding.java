/*
 * Connects ContractEditFragment's annotated fields to views in the inflated layout by id, and
 * wires the three default option views to their tap handlers. Each lookup is required, so a
 * missing view or one of the wrong type fails at bind time with a message naming the field. Option
 * clicks pass through DebouncingOnClickListener, which filters rapid repeat clicks. unbind
 * reverses the binding: it nulls each bound field, detaches the click listeners and refuses a
 * second call.
 */
package com.allator.probuild.app.ui.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allator.probuild.R;
import com.allator.probuild.app.ui.widget.ProgressBarLayout;
import com.allator.probuild.app.ui.widget.TextInputValidatorLayout;

public class ContractEditFragment_ViewBinding implements Unbinder {
  /**
   * Cleared on unbind; a null value marks the bindings as already gone.
   */
  private ContractEditFragment target;

  /**
   * The option views are kept only so that unbind can detach their click listeners.
   */
  private View estimateOptionView;

  private View invoiceOptionView;

  private View bothOptionView;

  public ContractEditFragment_ViewBinding(final ContractEditFragment target, View source) {
    this.target = target;

    // Reused for each clickable view, which needs the plain view for its click listener as well as
    // the typed field.
    View view;
    target.progressBarLayout = Utils.findRequiredViewAsType(source, R.id.progress_bar_layout, "field 'progressBarLayout'", ProgressBarLayout.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", NestedScrollView.class);
    target.contentView = Utils.findRequiredViewAsType(source, R.id.content_main, "field 'contentView'", LinearLayout.class);
    target.defaultsLayout = Utils.findRequiredViewAsType(source, R.id.defaults_layout, "field 'defaultsLayout'", ViewGroup.class);
    target.defaultsInfo = Utils.findRequiredViewAsType(source, R.id.contract_defaults_info, "field 'defaultsInfo'", TextView.class);
    target.defaultsOptionsLayout = Utils.findRequiredViewAsType(source, R.id.contract_defaults_options, "field 'defaultsOptionsLayout'", ViewGroup.class);
    target.defaultsSwitch = Utils.findRequiredViewAsType(source, R.id.contract_defaults_switch, "field 'defaultsSwitch'", SwitchCompat.class);
    // The description names both the field and the method, so an error about a missing view points
    // at both.
    view = Utils.findRequiredView(source, R.id.contract_default_estimate, "field 'defaultsEstimateOption' and method 'onDefaultEstimateTapped'");
    target.defaultsEstimateOption = Utils.castView(view, R.id.contract_default_estimate, "field 'defaultsEstimateOption'", TextView.class);
    estimateOptionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onDefaultEstimateTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.contract_default_invoice, "field 'defaultsInvoiceOption' and method 'onDefaultInvoiceTapped'");
    target.defaultsInvoiceOption = Utils.castView(view, R.id.contract_default_invoice, "field 'defaultsInvoiceOption'", TextView.class);
    invoiceOptionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onDefaultInvoiceTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.contract_default_both, "field 'defaultsBothOption' and method 'onDefaultBothTapped'");
    target.defaultsBothOption = Utils.castView(view, R.id.contract_default_both, "field 'defaultsBothOption'", TextView.class);
    bothOptionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onDefaultBothTapped();
      }
    });
    target.nameTextLayout = Utils.findRequiredViewAsType(source, R.id.name_text_layout, "field 'nameTextLayout'", TextInputValidatorLayout.class);
    target.nameText = Utils.findRequiredViewAsType(source, R.id.name_text, "field 'nameText'", EditText.class);
    target.descriptionTextLayout = Utils.findRequiredViewAsType(source, R.id.description_text_layout, "field 'descriptionTextLayout'", TextInputValidatorLayout.class);
    target.descriptionText = Utils.findRequiredViewAsType(source, R.id.description_text, "field 'descriptionText'", EditText.class);
  }

  /**
   * A second call throws instead of touching fields that are already cleared.
   */
  @Override
  public void unbind() {
    ContractEditFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBarLayout = null;
    target.scrollView = null;
    target.contentView = null;
    target.defaultsLayout = null;
    target.defaultsInfo = null;
    target.defaultsOptionsLayout = null;
    target.defaultsSwitch = null;
    target.defaultsEstimateOption = null;
    target.defaultsInvoiceOption = null;
    target.defaultsBothOption = null;
    target.nameTextLayout = null;
    target.nameText = null;
    target.descriptionTextLayout = null;
    target.descriptionText = null;

    // Detaching the listeners drops their references to the fragment.
    estimateOptionView.setOnClickListener(null);
    estimateOptionView = null;
    invoiceOptionView.setOnClickListener(null);
    invoiceOptionView = null;
    bothOptionView.setOnClickListener(null);
    bothOptionView = null;
  }
}
