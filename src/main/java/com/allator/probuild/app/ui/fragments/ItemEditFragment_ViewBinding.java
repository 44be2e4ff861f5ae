/*
 * Connects ItemEditFragment's view fields to the views in an inflated layout. The constructor
 * looks up each id in source, checks its type and assigns it to the matching field of target.
 * unbind later drops this object's reference to the fragment.
 */
package com.allator.probuild.app.ui.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.allator.probuild.R;
import com.allator.probuild.app.ui.widget.ProgressBarLayout;
import com.allator.probuild.app.ui.widget.TextInputValidatorLayout;

public class ItemEditFragment_ViewBinding implements Unbinder {
  private ItemEditFragment target;

  /**
   * Every lookup is required. If an id is missing from source, or the view has a different type,
   * the call throws an exception naming the field, so the layout must contain all ten views.
   */
  public ItemEditFragment_ViewBinding(ItemEditFragment target, View source) {
    this.target = target;

    target.progressBarLayout = Utils.findRequiredViewAsType(source, R.id.progress_bar_layout, "field 'progressBarLayout'", ProgressBarLayout.class);
    target.contentView = Utils.findRequiredViewAsType(source, R.id.content_main, "field 'contentView'", LinearLayout.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", NestedScrollView.class);
    target.nameTextLayout = Utils.findRequiredViewAsType(source, R.id.name_text_layout, "field 'nameTextLayout'", TextInputValidatorLayout.class);
    target.nameText = Utils.findRequiredViewAsType(source, R.id.name_text, "field 'nameText'", EditText.class);
    target.descriptionTextLayout = Utils.findRequiredViewAsType(source, R.id.description_text_layout, "field 'descriptionTextLayout'", TextInputValidatorLayout.class);
    target.descriptionText = Utils.findRequiredViewAsType(source, R.id.description_text, "field 'descriptionText'", EditText.class);
    target.rateTextLayout = Utils.findRequiredViewAsType(source, R.id.rate_text_layout, "field 'rateTextLayout'", TextInputValidatorLayout.class);
    target.rateText = Utils.findRequiredViewAsType(source, R.id.rate_text, "field 'rateText'", EditText.class);
    target.taxableSwitch = Utils.findRequiredViewAsType(source, R.id.taxable_switch, "field 'taxableSwitch'", SwitchCompat.class);
  }

  @Override
  public void unbind() {
    // Only this binding's reference is cleared; the fragment's fields keep the views they were
    // given.
    this.target = null;
  }

}
