/*
 * Shows the total time of a TimesheetList in one text view as hours and minutes, and leaves it
 * blank until the list reports ready.
 */
package app.chat.viewholder;

import app.timesheet.periods.TimesheetList;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allator.probuild.R;
import com.allator.probuild.app.util.DurationFormatUtils;

public class AmountViewHolder extends RecyclerView.ViewHolder {
    public static AmountViewHolder create(ViewGroup parent) {
        ViewGroup root = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_amount2, parent, false);
        return new AmountViewHolder(root);
    }

    private final TextView amountText;

    private AmountViewHolder(View itemView) {
        super(itemView);

        // The total is written into the layout's subtitleText view.
        amountText = itemView.findViewById(R.id.subtitleText);
    }

    public void bind(TimesheetList reservation) {
        if (reservation == null || !reservation.isReady()) {
            // A null or not-ready list clears the text, so a recycled row never shows an earlier
            // list's total.
            amountText.setText(null);
        }
        else {
            amountText.setText(DurationFormatUtils.formatHoursMinutes(itemView.getContext(), reservation.getTotalMinutes()));
        }
    }
}
