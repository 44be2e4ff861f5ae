/*
 * Displays a form element's date answer split across two tappable text views, one for the day and
 * one for the clock time, both formatted in the device's default locale. The static factory pairs
 * the shared element frame with the date-time body layout and builds the holder from the inflated
 * group. Binding reads the answer's Date object directly instead of parsing a string. A tap on the
 * date view sends a parameterless action to the bound listener through the base class.
 */
package x6;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allator.probuild.R;
import com.allator.probuild.app.data.documents.definitions.Definition;
import com.allator.probuild.app.util.DrawableTintUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.documents.elements.ElementAnswer;
import w6.ViewHolderFactory;

public class DateTimeViewHolder extends DefinitionViewHolder implements View.OnClickListener {

    public static ViewHolderFactory createFactory() {
        return new ViewHolderFactory(R.layout.form_element, R.id.block, R.layout.form_element_date_time) {
            @Override
            protected DefinitionViewHolder createViewHolder(ViewGroup parent, ViewGroup viewGroup) {
                return new DateTimeViewHolder(viewGroup);
            }
        };
    }

    /**
     * Both patterns are fixed when the holder is built, so a later change of default locale only
     * reaches holders created afterwards.
     */
    private final DateFormat dateFormat, timeFormat;

    private final TextView dateView, timeView;

    @Override
    public void onClick(View view) {
        // Both views register this listener, but only the date view, R.id.answer, starts the
        // action; taps on the time view do nothing.
        if (view.getId() == R.id.answer) {
            performAction();
        }
    }

    @Override
    protected void bindItem(ElementAnswer item, List payloads) {
        Date val = item.getDate();
        // Without a date both texts are cleared and the time view is collapsed with GONE, so an
        // empty answer shows a single blank line.
        if (val != null) {
            dateView.setText(dateFormat.format(val));
            timeView.setText(timeFormat.format(val));
            timeView.setVisibility(View.VISIBLE);
        } else {
            dateView.setText(null);
            timeView.setText(null);
            timeView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void bindDefinition(Definition definition) {
    }

    private DateTimeViewHolder(View itemView) {
        super(itemView);

        dateFormat = new SimpleDateFormat("EEE, MMM d, yyyy", Locale.getDefault());
        timeFormat = new SimpleDateFormat("h:mm aa", Locale.getDefault());

        dateView = itemView.findViewById(R.id.answer);
        dateView.setOnClickListener(this);
        timeView = itemView.findViewById(R.id.answer2);
        timeView.setOnClickListener(this);
        // Index 2 of getCompoundDrawables is the right-hand drawable; only the date view's icon
        // gets the accent tint.
        DrawableTintUtils.tintDrawable(itemView.getContext(), dateView.getCompoundDrawables()[2], R.color.accent);
    }
}
