package app.ui.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.fragments.TimesheetListFragment;
import app.timesheet.periods.PeriodItem;

/**
 * An adapter to swipe between time sheets.
 */

public class ParameterizedFragmentPagerAdapter extends KeyedFragmentPagerAdapter {

    private final String itemKey;

    public ParameterizedFragmentPagerAdapter(FragmentManager fm,
                                             String itemKey) {
        super(fm);
        this.itemKey = itemKey;
    }

    @Override
    protected Fragment createFragment(String mapKey, PeriodItem item) {
        // itemKey is the same on every page. Only mapKey and the period dates change per page.
        return TimesheetListFragment.newInstance(this.itemKey, mapKey, item.getStart(), item.getEnd());
    }

    /**
     * Obtains the key from the fragment view.
     * @param fragment The fragment.
     * @return The item key.
     */
    @Override
    protected String getFragmentKey(Fragment fragment) {
        // This must return the mapKey passed to newInstance, or d treats every page as changed.
        return ((TimesheetListFragment) fragment).getPayrollPeriodKey();
    }
}
