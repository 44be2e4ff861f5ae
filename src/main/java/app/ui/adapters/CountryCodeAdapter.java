/*
 * Maps a spinner's flat positions onto sections of codes, each section taking one title position
 * and then one per code. addSection appends to two parallel lists, titles and sections, kept in
 * step so index i is the same section in both. getCount, getItem and getTitleAt walk those lists
 * alike, and bind shows a code or, where none, its title.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.allator.probuild.app.model.users.CountryCode;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone number screen's country spinner: sections of country codes, each under a title row
 * (its string resource). Title rows have no item (getItem gives null) and can't be picked.
 */
public class CountryCodeAdapter extends BaseAdapter {

    private final Context context;
    private final List<Integer> titles = new ArrayList<>();
    private final List<List<CountryCode>> sections = new ArrayList<>();

    public CountryCodeAdapter(Context context) {
        this.context = context;
    }

    public void addSection(int titleRes, List<CountryCode> countryCodes) {
        titles.add(titleRes);
        // A null list becomes an empty section, which still takes its title position.
        sections.add(countryCodes != null ? countryCodes : new ArrayList<>());
        notifyDataSetChanged();
    }

    public List<CountryCode> getSection(int titleRes) {
        // With a repeated title resource, indexOf finds the first section added under it.
        int index = titles.indexOf(titleRes);
        return index == -1 ? null : sections.get(index);
    }

    /** The first position of the entry, or -1. */
    public int getPosition(CountryCode countryCode) {
        for (int position = 0; position < getCount(); position++) {
            CountryCode item = getItem(position);
            if (item != null && item.equals(countryCode)) {
                return position;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        int count = 0;
        for (List<CountryCode> section : sections) {
            // Each section counts its title plus its codes, so sections of 2 and 3 codes give 3 +
            // 4 = 7 positions.
            count += 1 + section.size();
        }
        return count;
    }

    @Override
    public CountryCode getItem(int position) {
        // Steps past each title and section in turn: with sections of 2 and 3, position 4 becomes
        // 3, then 1 after the first section, then 0 after the second title, giving the second
        // section's first code.
        for (List<CountryCode> section : sections) {
            if (position == 0) {
                return null;
            }
            position--;
            if (position < section.size()) {
                return section.get(position);
            }
            position -= section.size();
        }
        return null;
    }

    /**
     * Skips whole sections to find one starting at the position; any other position gives 0.
     */
    private int getTitleAt(int position) {
        for (int i = 0; i < sections.size(); i++) {
            if (position == 0) {
                return titles.get(i);
            }
            position -= 1 + sections.get(i).size();
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItem(position) != null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    private View bind(int position, View convertView, ViewGroup parent, int layout) {
        // Reuses convertView when it is a TextView, otherwise inflates the given layout.
        TextView view = convertView instanceof TextView ? (TextView) convertView
                : (TextView) LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        CountryCode item = getItem(position);
        view.setText(item != null ? item.toString() : context.getString(getTitleAt(position)));
        return view;
    }
}
