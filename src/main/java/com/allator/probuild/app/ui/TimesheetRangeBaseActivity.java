/*
 * Base screen that pages through timesheet periods using a ViewPager, arrow buttons and an
 * animated title. Subclasses supply the start and end dates and the pager adapter. onCreate binds
 * the views, builds a RangeController for the session user that ends at the end date, and wires up
 * the pager, title and arrows. The controller's change listener passes the controller to the
 * adapter and jumps to the page for the chosen dates, and settling near the last pages asks the
 * controller to extend the range. The listener is removed in onDestroy.
 */
package com.allator.probuild.app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextSwitcher;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import services.SessionManager;

import com.allator.probuild.R;
import com.allator.probuild.app.util.DrawableTintHelper;
import com.allator.probuild.app.util.ViewUtils;

import ranges.RangeController;
import adapters.TimesheetPagerAdapter;
import data.DataService;

import java.util.Date;

public abstract class TimesheetRangeBaseActivity extends ActivityComponent
    implements ViewPager.OnPageChangeListener, View.OnClickListener {

  @BindView
  ViewPager viewPager;
  @BindView
  ImageView previousPeriod;
  @BindView
  ImageView nextPeriod;
  @BindView
  TextSwitcher textSwitcher;
  private TimesheetPagerAdapter pagerAdapter;
  private Date startDate;
  private Date endDate;
  private RangeController rangeController;
  /**
   * Runs when the controller's range changes. With both dates set, it jumps without animation to
   * the page covering them; if the pager is already on that page it refreshes the title, because
   * onPageSelected will not fire.
   */
  private final RangeController.RangeChangeListener rangeListener = new RangeController.RangeChangeListener() {
    @Override public void onRangeChanged() {
      pagerAdapter.setRangeController(rangeController);
      if (startDate != null && endDate != null) {
        int index = rangeController.getPageIndex(startDate, endDate);
        if (viewPager.getCurrentItem() != index) {
          viewPager.setCurrentItem(index, false);
        } else {
          textSwitcher.setText(pagerAdapter.getTitle(index));
        }
      }
    }
  };

  /**
   * Inflates item_subtext with the switcher as the parent for layout params but without attaching
   * it; TextSwitcher calls this factory for each of its two children.
   */
  private View createSwitcherView() {
    return LayoutInflater.from(
        getBaseContext()).inflate(R.layout.item_subtext, textSwitcher, false);
  }

  //region ///////////////////////////// IMPLEMENT ON CLICK LISTENER =====v

  @Override public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.next_period) {
      // There is no bounds check here; ViewPager clamps the index to its page range at both ends.
      viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
    } else if (id == R.id.previous_period) {
      viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
    }
  }

  //endregion ///////////////// IMPLEMENT ON CLICK LISTENER =====v

  //region ///////////////////////////// HOOKS =====^

  protected abstract Date getStartDate();

  protected abstract Date getEndDate();

  protected abstract TimesheetPagerAdapter createPagerAdapter();

  //endregion ///////////////// HOOKS =====^

  //region ///////////////////// ACTIVITY LIFECYCLE =====v

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_timesheet_range_base);
    ButterKnife.bind(this);

    // Both dates are fetched before the controller is built, because endDate is passed to it and
    // startDate is used when ranges change.
    startDate = getStartDate();
    endDate = getEndDate();

    rangeController = new RangeController(
        DataService.forSession(SessionManager.getInstance().getSessionUser()), endDate);
    // Registered here and removed in onDestroy.
    rangeController.addRangeChangeListener(rangeListener);

    // Called after rangeController exists; the range listener later hands the controller to this
    // adapter.
    pagerAdapter = createPagerAdapter();
    viewPager.setAdapter(pagerAdapter);
    viewPager.addOnPageChangeListener(this);

    textSwitcher.setFactory(this::createSwitcherView);
    textSwitcher.setInAnimation(getBaseContext(),
        R.anim.fade_in);
    textSwitcher.setOutAnimation(getBaseContext(),
        R.anim.fade_out);
    previousPeriod.setOnClickListener(this);
    // Starts disabled and dimmed to 0.2 alpha as if on page 0; onPageSelected updates it as pages
    // change.
    previousPeriod.setEnabled(false);
    previousPeriod.setAlpha(0.2f);
    DrawableTintHelper.tint(getBaseContext(),
        previousPeriod.getDrawable(),
        R.color.color_primary);
    nextPeriod.setOnClickListener(this);
    DrawableTintHelper.tint(getBaseContext(),
        nextPeriod.getDrawable(),
        R.color.color_primary);

    ViewUtils.setupViewPager(viewPager);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Unregisters so the controller stops calling into this destroyed activity.
    rangeController.removeRangeChangeListener(rangeListener);
  }

  //endregion ///////////////////////////////// ACTIVITY LIFECYCLE =====v

  //region ///////////////////////////// PAGE CHANGE LISTENER =====v

  @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    // no op
  }

  @Override public void onPageScrollStateChanged(int state) {
    if (state == ViewPager.SCROLL_STATE_IDLE) {
      // Extends the range once the settled page is within the last three; with 10 pages, index 7
      // or higher triggers it (7 > 6).
      if (viewPager.getCurrentItem() > rangeController.getPageCount() - 4) {
        rangeController.extendRange();
        pagerAdapter.notifyDataChanged();
      }
    }
  }

  /**
   * A selection also extends the range, with a tighter margin: with 10 pages only index 9, the
   * last page, triggers it (9 > 8).
   */
  @Override
  public void onPageSelected(int position) {
    // extend range if appropriate
    if (position > rangeController.getPageCount() - 2) {
      rangeController.extendRange();
      pagerAdapter.notifyDataChanged();
    }
    // enable previous button
    previousPeriod.setEnabled(position != 0);
    // Previous is enabled and fully opaque on every page except 0, matching the state set in
    // onCreate.
    previousPeriod.setAlpha(position != 0 ? 1.0f : 0.2f);
    // The title changes with the fade in and fade out animations set in onCreate.
    textSwitcher.setText(pagerAdapter.getTitle(position));
  }

  //endregion ///////////////// PAGE CHANGE LISTENER =====^

}
