/*
 * Displays a time-only answer in one tappable text view, in the same way as the date holder. The
 * stored ISO 8601 string is parsed with DateTimeUtils and reformatted as hour, minutes and an
 * AM/PM marker in the default locale. Tapping dispatches the element's action through the base
 * class, and the definition adds nothing to the display.
 */
package x6;

import com.allator.probuild.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allator.probuild.app.data.documents.definitions.Definition;
import com.allator.probuild.app.util.DateTimeUtils;
import com.allator.probuild.app.util.DrawableTintUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.documents.elements.ElementAnswer;
import w6.ViewHolderFactory;

public class TimeViewHolder extends DefinitionViewHolder implements View.OnClickListener {

    public static ViewHolderFactory createFactory() {
        return new ViewHolderFactory(R.layout.form_element, R.id.block, R.layout.form_element_time) {
            @Override
            protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent, ViewGroup viewGroup) {
                return new TimeViewHolder(viewGroup);
            }
        };
    }

    private final DateFormat timeFormat;

    private final TextView timeView;

    @Override
    public void onClick(View view) {
        // Only timeView registers this listener, so every tap here means that view.
        performAction();
    }

    @Override
    protected void bindItem(ElementAnswer item, List payloads) {
        // An empty answer and an unparseable string both clear the text instead of raising an
        // error.
        if (item.hasValue()) {
            try {
                Date date = DateTimeUtils.parseIso8601(item.getString());
                timeView.setText(timeFormat.format(date));
            } catch (ParseException e) {
                timeView.setText(null);
            }
        } else {
            timeView.setText(null);
        }
    }

    @Override
    protected void bindDefinition(Definition definition) {

    }

    private TimeViewHolder(View itemView) {
        super(itemView);

        // A 12-hour clock without a leading zero, so a parsed 15:07 shows as "3:07 PM" in an
        // English locale.
        timeFormat = new SimpleDateFormat("h:mm aa", Locale.getDefault());
        timeView = itemView.findViewById(R.id.answer);
        timeView.setOnClickListener(this);
        // Tints the right-hand compound drawable, index 2, with the accent color.
        DrawableTintUtils.tintDrawable(itemView.getContext(), timeView.getCompoundDrawables()[2], R.color.accent);
    }
}
