/*
 * Binds one poll option to a row with a label, a checkbox and a radio button. setSelectionVisible
 * shows exactly one of the two buttons: the checkbox when visible is true, the radio button
 * otherwise. Selection state lives in the bound PollOptionItem, and both the buttons and taps on
 * the row update it and report the item to the listener.
 */
package app.chat.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.allator.probuild.R;

import com.allator.probuild.app.polls.PollOptionItem;

public class SelectableItemViewHolder extends RecyclerView.ViewHolder
        implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    private final TextView labelView;
    private final CheckBox checkBox;
    private final RadioButton radioButton;

    private final OnItemChangedListener listener;
    /**
     * Null until bind, and the click and check callbacks read it.
     */
    private PollOptionItem item;

    @NonNull
    public static SelectableItemViewHolder create(
            @NonNull ViewGroup parent,
            @NonNull OnItemChangedListener listener) {
        View view =
                LayoutInflater.from(parent.getContext())
                        .inflate(
                                R.layout.list_item_select,
                                parent,
                                false);
        SelectableItemViewHolder holder =
                new SelectableItemViewHolder(view, listener);
        return holder;
    }

    private SelectableItemViewHolder(View itemView,
                                     OnItemChangedListener listener) {
        super(itemView);

        this.labelView = itemView.findViewById(R.id.label_view);
        this.checkBox = itemView.findViewById(R.id.check_box);
        this.checkBox.setOnCheckedChangeListener(this);
        this.radioButton = itemView.findViewById(R.id.radio_btn);
        this.radioButton.setOnCheckedChangeListener(this);
        this.itemView.setOnClickListener(this);
        this.listener = listener;
    }

    public void setSelectionVisible(boolean visible) {
        checkBox.setVisibility(visible ? View.VISIBLE : View.GONE);
        radioButton.setVisibility(!visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets both buttons so whichever one is shown is correct after a mode switch. Because item is
     * assigned first, the setChecked calls find matching state in onCheckedChanged and report
     * nothing.
     */
    public void bind(PollOptionItem item) {
        this.item = item;
        this.labelView.setText(item.getOption().getValue());
        this.checkBox.setChecked(item.isSelected());
        this.radioButton.setChecked(item.isSelected());
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView,
                                 boolean isChecked) {
        // Only a real change is applied and reported, which filters out the callbacks that bind's
        // own setChecked calls trigger.
        if (item.isSelected() != isChecked) {
            item.setSelected(isChecked);
            listener.onItemChanged(item);
        }
    }

    @Override
    public void onClick(View v) {
        // With the checkbox shown, a tap toggles either way; with the radio button shown, a tap
        // only selects, so an option that is already selected stays selected. bind then syncs both
        // buttons without firing a second report.
        if (!item.isSelected() || checkBox.getVisibility() == View.VISIBLE) {
            item.setSelected(!item.isSelected());
            bind(item);

            listener.onItemChanged(this.item);
        }
    }

    public interface OnItemChangedListener {
        void onItemChanged(PollOptionItem item);
    }
}
