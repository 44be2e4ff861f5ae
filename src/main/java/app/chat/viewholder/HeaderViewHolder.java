/*
 * A row whose body text is set once, at construction, to the meeting-performed string in italics;
 * it has no per-row text binding. Avatar, time and status come from the base binds.
 */
package app.chat.viewholder;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allator.probuild.R;

public class HeaderViewHolder extends BaseMessageViewHolder {
    public static HeaderViewHolder create(Context context, ViewGroup parent,
                                          int layoutId) {
        ViewGroup view =
                (ViewGroup) LayoutInflater.from(context).inflate(
                        layoutId,
                        parent,
                        false);
        return new HeaderViewHolder(view);
    }

    private HeaderViewHolder(View view) {
        super(view);

        TextView textView = view.findViewById(R.id.message_body);
        textView.setText(R.string.message_meeting_performed);
        // Passing the current typeface keeps its family and only adds the italic style.
        textView.setTypeface(textView.getTypeface(), Typeface.ITALIC);
    }
}
