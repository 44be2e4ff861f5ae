package app.ui.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.fragments.PayrollTimesheetFragment;
import app.timesheet.periods.PeriodItem;

/**
 * An adapter to swipe between all period items..
 */

public class ItemFragmentPagerAdapter extends KeyedFragmentPagerAdapter {

    public ItemFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    protected Fragment createFragment(String mapKey, PeriodItem item) {
        // The key passed here must be returned by getPayrollPeriodKey. getFragmentKey reads it
        // back to match the page.
        return PayrollTimesheetFragment.newInstance(mapKey, item.getStart(), item.getEnd());
    }

    /**
     * Obtains the key from the fragment view.
     * @param fragment The fragment.
     * @return The item key.
     */
    @Override
    protected String getFragmentKey(Fragment fragment) {
        return ((PayrollTimesheetFragment) fragment).getPayrollPeriodKey();
    }
}
