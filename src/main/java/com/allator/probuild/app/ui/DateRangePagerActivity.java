/*
 * Pages through date ranges with a ViewPager, a title switcher and left and right arrow buttons.
 * onCreate builds a PayrollPeriods from the current user's DatabasePaths.forDocuments path and the
 * subclass's end date, then attaches the subclass's KeyedFragmentPagerAdapter to the pager. Each
 * time the periods change, the listener passes them to that adapter and moves to the page whose
 * range matches the start and end dates. Selecting or settling on one of the last pages calls
 * preload() and notifies the adapter.
 */
package com.allator.probuild.app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.allator.probuild.app.R;
import com.allator.probuild.app.util.DrawableTintUtils;
import com.allator.probuild.app.util.ViewUtils;

import app.ui.adapters.KeyedFragmentPagerAdapter;
import app.database.UserSessionManager;
import app.databinding.PagerScreenBinding;
import app.database2.DatabasePaths;
import app.timesheet.periods.PayrollPeriods;

import java.util.Date;

public abstract class DateRangePagerActivity extends PagerActivityBase implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * Filled by injection before onCreate uses it to look up the current user.
     */
    UserSessionManager repository;
    private PagerScreenBinding binding;
    private KeyedFragmentPagerAdapter headerFormatter;
    /**
     * Taken once from the subclass in onCreate; the periods listener skips page matching when
     * either date is null.
     */
    private Date startDate;
    private Date endDate;
    private PayrollPeriods pagerAdapter;

    protected abstract KeyedFragmentPagerAdapter createPagerAdapter();

    protected abstract Date getDefaultStartDate();

    protected abstract Date getDefaultEndDate();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This must run first: it fires the context listeners, so repository is injected before it
        // is read below.
        super.onCreate(savedInstanceState);

        binding = PagerScreenBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setSupportActionBar(binding.tabs.toolbar);

        startDate = getDefaultStartDate();
        endDate = getDefaultEndDate();

        pagerAdapter = new PayrollPeriods(DatabasePaths.forDocuments(repository.getCurrentUser()), endDate);
        // The adapter receives the periods through setSource inside this listener, not here.
        pagerAdapter.addListener(dataSetObserver);

        headerFormatter = createPagerAdapter();
        binding.pager.setAdapter(headerFormatter);
        binding.pager.addOnPageChangeListener(this);

        binding.tabs.titleSwitcher.setFactory(this::createFlipperChild);
        binding.tabs.titleSwitcher.setInAnimation(getBaseContext(), R.anim.slide_from_left);
        binding.tabs.titleSwitcher.setOutAnimation(getBaseContext(), R.anim.slide_to_right);
        binding.tabs.leftIcon.setOnClickListener(this);
        // Page 0 is shown first, so the left arrow starts disabled and dimmed to 0.2, the same
        // state onPageSelected sets for position 0.
        binding.tabs.leftIcon.setEnabled(false);
        binding.tabs.leftIcon.setAlpha(0.2f);
        DrawableTintUtils.tintDrawable(getBaseContext(), binding.tabs.leftIcon.getDrawable(), R.color.color_primary);
        binding.tabs.rightIcon.setOnClickListener(this);
        DrawableTintUtils.tintDrawable(getBaseContext(), binding.tabs.rightIcon.getDrawable(), R.color.color_primary);

        ViewUtils.disableFocus(binding.pager);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes the listener added in onCreate, so PayrollPeriods stops calling into this
        // destroyed activity.
        pagerAdapter.removeListener(dataSetObserver);
    }

    private final PayrollPeriods.PeriodListener dataSetObserver = new PayrollPeriods.PeriodListener() {
        @Override
        public void onPeriodsChanged() {
            headerFormatter.setSource(pagerAdapter);

            if (startDate != null && endDate != null) {
                int index = pagerAdapter.indexOfRange(startDate, endDate);
                // Calling setCurrentItem with the current index would not call onPageSelected, so
                // in that case the title is set directly.
                if (binding.pager.getCurrentItem() != index) {
                    binding.pager.setCurrentItem(index, false);
                } else {
                    binding.tabs.titleSwitcher.setText(headerFormatter.getPageTitle(index));
                }
            }
        }
    };

    private View createFlipperChild() {
        // Passing the switcher as parent with attach set to false supplies layout params while
        // leaving the switcher to add the view itself.
        return LayoutInflater.from(getBaseContext()).inflate(R.layout.pager_screen_animated_textview, binding.tabs.titleSwitcher, false);
    }

    // Left and right pager buttons
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_icon:
                // ViewPager clamps an index below 0 or past the last page, so a step off either
                // end leaves the pager where it is.
                binding.pager.setCurrentItem(binding.pager.getCurrentItem() - 1, true);
                break;
            case R.id.right_icon:
                binding.pager.setCurrentItem(binding.pager.getCurrentItem() + 1, true);
                break;
        }
    }

    // ViewPager.OnPageChangeListener
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Preloads only when the last page is selected: with 10 periods, position > 8 holds only
        // for 9.
        if (position > pagerAdapter.getCount() - 2) {
            pagerAdapter.preload();
            headerFormatter.notifyDataSetChanged();
        }

        binding.tabs.leftIcon.setEnabled(position != 0);
        binding.tabs.leftIcon.setAlpha(position != 0 ? 1f : 0.2f);
        binding.tabs.titleSwitcher.setText(headerFormatter.getPageTitle(position));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {

            // Once scrolling stops, preloads when the pager is within the last three pages: with
            // 10 periods, items 7, 8 and 9 exceed 6.
            if (binding.pager.getCurrentItem() > pagerAdapter.getCount() - 4) {
                pagerAdapter.preload();
                headerFormatter.notifyDataSetChanged();
            }
        }
    }
}
