/*
 * Shows a single text row holding a user's total timesheet duration. create inflates item_note and
 * caches the text view, and bindNote fills it or clears it.
 */
package app.chat.viewholder;

import app.timesheet.periods.UserTimesheetList;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allator.probuild.R;
import com.allator.probuild.app.util.DurationFormatUtils;

public class NoteViewHolder extends RecyclerView.ViewHolder {
    private final TextView noteView;

    private NoteViewHolder(View view) {
        super(view);
        this.noteView = view.findViewById(R.id.note_text);
    }

    public static NoteViewHolder create(ViewGroup viewGroup) {
        return new NoteViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_note, viewGroup, false));
    }

    public final void bindNote(UserTimesheetList userTimesheetList) {
        // Null or not-ready input clears the text so a reused row shows nothing stale. A ready
        // list shows getTotalDuration formatted as hours and minutes.
        if (userTimesheetList != null && userTimesheetList.isReady()) {
            this.noteView.setText(DurationFormatUtils.formatHoursMinutes(this.itemView.getContext(), userTimesheetList.getTotalDuration()));
        } else {
            this.noteView.setText(null);
        }
    }
}
