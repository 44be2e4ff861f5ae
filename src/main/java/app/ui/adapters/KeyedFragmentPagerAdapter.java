package app.ui.adapters;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.allator.probuild.app.AppContext;
import com.allator.probuild.app.R;
import app.timesheet.periods.PayrollPeriods;
import app.timesheet.periods.PeriodItem;
import com.allator.probuild.app.util.DateTimeUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * An adapter to swipe between all items.
 */

public abstract class KeyedFragmentPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Maps each fragment's key to the position it had when getItem created it.
     */
    private final Map positionKeys = new HashMap();

    private PayrollPeriods pageSource;

    KeyedFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);

        // The key is forgotten after super.destroyItem runs, so getItemPosition reports this
        // fragment as changed if it is seen again.
        String mapKey = getFragmentKey((Fragment) object);

        positionKeys.remove(mapKey);
    }

    /**
     * @return The number of pages.
     */
    @Override
    public final int getCount() {
        // With no source set there are no pages. The other methods read pageSource without a null
        // check.
        return pageSource != null ? pageSource.getCount() : 0;
    }

    /**
     * This method should be overriden by subclasses so that they can provide
     * the mapKey for a fragment instance. The mapKey allows this class to
     * determine whether two Fragment objects are pulling data from the same
     * model.
     *
     * @param fragment The fragment.
     * @return The mapKey.
     */
    protected abstract String getFragmentKey(Fragment fragment);


    @Override
    public final int getItemPosition(Object object) {
        String mapKey = getFragmentKey((Fragment) object);

        // A page counts as unchanged only if its key was recorded and still sits at the recorded
        // index. Example: created at 3, but the key is now at index 4, so it returns -2.
        if (!positionKeys.containsKey(mapKey) || pageSource.indexOfKey(mapKey) != (int) positionKeys.get(mapKey)) {
            return -2; // POSITION_NONE
        }

        return -1; // POSITION_UNCHANGED
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The title is the abbreviated start-to-end date range of that period.
        PeriodItem pi = (PeriodItem) pageSource.getValueAt(position);

        return AppContext.requireInstance().getString(R.string.template_date_range_abbr,
            DateTimeUtils.formatShortDate(AppContext.requireInstance(), pi.getStart()),
            DateTimeUtils.formatShortDate(AppContext.requireInstance(), pi.getEnd()));
    }

    /**
     * Create the page for the given position.
     *
     * @param position The position of the fragment.
     * @return The created fragment.
     */
    @Override
    public final Fragment getItem(int position) {
        String mapKey = pageSource.getKeyAt(position);
        PeriodItem period = (PeriodItem) pageSource.getValueAt(position);

        // The position is recorded before the fragment is created, so getItemPosition can compare it later.
        positionKeys.put(mapKey, position);

        return createFragment(mapKey, period);
    }

    /**
     * Creates the fragment to display in the page.
     * @param periodItem The period item.
     * @return The fragment to display in the page.
     */
    protected abstract Fragment createFragment(String mapKey, PeriodItem periodItem);

    /**
     * Sets the sorted source of the data.
     *
     * @param items The items.
     */
    public final void setSource(PayrollPeriods items) {
        pageSource = items;

        notifyDataSetChanged();
    }
}
