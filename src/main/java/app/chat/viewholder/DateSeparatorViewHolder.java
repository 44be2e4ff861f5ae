/*
 * Renders a date separator row. Its label is the raw key, or the key inside the today_x string
 * when DateTimeUtils.isSameDay is true for its date. bind stores the key and date so that a later
 * tap can report them to the date-select listener.
 */
package app.chat.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allator.probuild.R;
import app.ui.adapters.DatedItemAdapter;
import com.allator.probuild.app.util.DateTimeUtils;

import java.util.Date;

public class DateSeparatorViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {
    private final TextView labelView;

    private final DatedItemAdapter.DateSelectListener listener;

    /**
     * Both stay null until the first bind, so taps before then send nothing.
     */
    private String currentKey;
    private Date currentDate;

    public static DateSeparatorViewHolder create(ViewGroup parent,
                                                 DatedItemAdapter.DateSelectListener listener) {
        ViewGroup view =
                (ViewGroup) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_date_separator, parent,
                                false);
        return new DateSeparatorViewHolder(view, listener);
    }

    private DateSeparatorViewHolder(View itemView,
                                    DatedItemAdapter.DateSelectListener listener) {
        super(itemView);

        this.listener = listener;
        this.labelView = itemView.findViewById(R.id.label);

        itemView.setOnClickListener(this);
    }

    /**
     * Overwrites the stored pair on each call, so a tap reports the date the row currently shows.
     */
    public void bind(String key, Date currentDate) {
        this.currentKey = key;
        this.currentDate = currentDate;
        if (DateTimeUtils.isSameDay(itemView.getContext(), currentDate)) {
            labelView.setText(
                    itemView.getContext().getString(R.string.today_x, key));
        } else {
            labelView.setText(key);
        }
    }

    @Override
    public void onClick(View v) {
        if (currentKey != null && currentDate != null) {
            listener.onDateSelected(currentKey, currentDate);
        }
    }
}
