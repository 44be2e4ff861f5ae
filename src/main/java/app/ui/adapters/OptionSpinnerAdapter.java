package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.allator.probuild.app.R;
import com.allator.probuild.app.data.documents.definitions.Option;
import app.documents.elements.ElementAnswer;

import java.util.List;

/**
 * An adapter for a list of multiple choice options that fit in a Spinner.
 */

public class OptionSpinnerAdapter extends BaseAdapter {

    /**
     * Position 0 is a hint row that comes before the options, so option i is shown at position i +
     * 1.
     */
    private String emptyHint;

    private final List options;

    private final LayoutInflater inflater;

    public OptionSpinnerAdapter(
        Context context,
        List options
    ) {
        this.inflater = LayoutInflater.from(context);
        this.options = options;

        this.emptyHint = context.getString(R.string.choose_an_option);
    }

    /**
     * Attempts to find the index of the selection model.
     *
     * @param selection The selection model.
     * @return The position in which it was found, or 0 otherwise.
     */
    public int findSelectedPosition(ElementAnswer selection) {
        // A null selection, or one that matches no option, maps to the hint row at position 0.
        // When several options match, the first one wins.
        if (selection != null) {
            for (int position = 0; position < options.size(); position++) {
                if (selection.matchesValue(((Option) options.get(position)).getValue())) {
                    // Adds 1 to skip the hint row. A match at option index 2 returns 3.
                    return position + 1;
                }
            }
        }

        return 0;
    }



    /**
     * Returns the item at the specified position.
     *
     * @param position The position.
     */
    @Override
    public Option getItem(int position) {
        // Position 0 has no option behind it. This is why getView checks for null.
        return position == 0 ? null : (Option) options.get(position - 1);
    }

    /**
     * Sets the hint to set in the case that the selection is null.
     *
     * @param emptyHint The empty hint.
     */
    public void setEmptyHint(String emptyHint) {
        this.emptyHint = emptyHint;
    }

    /**
     * How many items are in the adapter.
     */
    @Override
    public int getCount() {
        // There is always at least the hint row, so an empty options list gives a count of 1.
        return options.size() + 1;
    }

    /**
     * Gets the drop down view.
     *
     * @param position    The position in the list.
     * @param convertView The view.
     * @param parent      The parent view group.
     * @return The view.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View result = getView(position, convertView, parent);

        // In the drop-down, the first row shows the "clear" hint instead of emptyHint.
        if (position == 0) {
            OptionViewHolder holder = (OptionViewHolder) result.getTag();

            holder.textView.setHint(R.string.clear);
            holder.textView.setText(null);
        }

        return result;
    }

    /**
     * Gets the id of the item based off the position in the adapter.
     *
     * @param position The item position.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Gets the reusable view.
     *
     * @param position    The position of the view.
     * @param convertView The reusable view.
     * @param parent      The parent view group.
     * @return The view.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OptionViewHolder holder;

        // The holder is kept in the view tag so recycled views skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.spinner_item, parent, false);
            holder = new OptionViewHolder(convertView);
            convertView.setTag(holder);
        }
        else {
            holder = (OptionViewHolder) convertView.getTag();
        }

        // Both hint and text are set on every call because views are recycled between the hint row
        // and option rows.
        if (position == 0) {
            // Show the specified empty hint.
            holder.textView.setHint(emptyHint);
            holder.textView.setText(null);
        }
        else {
            Option option = getItem(position);

            holder.textView.setHint(null);
            holder.textView.setText(option != null ? option.getDisplay() : null);
        }

        return convertView;
    }

    private static class OptionViewHolder {
        TextView textView;

        public OptionViewHolder(View convertView) {
            textView = (TextView) convertView.findViewById(R.id.description);
        }
    }
}
