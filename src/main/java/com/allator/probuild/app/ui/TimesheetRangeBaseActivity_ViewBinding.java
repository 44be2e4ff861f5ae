/*
 * Binds four views of TimesheetRangeBaseActivity by resource id into the activity's fields and
 * clears them again on unbind: a view pager, the previous and next period buttons, and a text
 * switcher.
 */
package com.allator.probuild.app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextSwitcher;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;

import com.allator.probuild.R;

import viewbinding.ViewFinder;

public class TimesheetRangeBaseActivity_ViewBinding implements Unbinder {
  private TimesheetRangeBaseActivity target;

  /**
   * Uses the window's decor view as the search root, so ids anywhere in the activity layout can be
   * found.
   */
  public TimesheetRangeBaseActivity_ViewBinding(TimesheetRangeBaseActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public TimesheetRangeBaseActivity_ViewBinding(TimesheetRangeBaseActivity target, View source) {
    this.target = target;

    target.viewPager = ViewFinder.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    target.previousPeriod = ViewFinder.findRequiredViewAsType(source, R.id.previous_period, "field 'previousPeriod'", ImageView.class);
    target.nextPeriod = ViewFinder.findRequiredViewAsType(source, R.id.next_period, "field 'nextPeriod'", ImageView.class);
    target.textSwitcher = ViewFinder.findRequiredViewAsType(source, R.id.text_switcher, "field 'textSwitcher'", TextSwitcher.class);
  }

  /**
   * Clears the stored target first, so a second call throws instead of clearing the fields twice.
   */
  @Override
  public void unbind() {
    TimesheetRangeBaseActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.previousPeriod = null;
    target.nextPeriod = null;
    target.textSwitcher = null;
  }
}
