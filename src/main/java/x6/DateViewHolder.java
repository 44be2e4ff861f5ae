/*
 * Displays a date-only answer in one tappable text view. The answer is stored as an ISO 8601
 * string, parsed with DateTimeUtils and reformatted with a weekday, month, day and year pattern in
 * the default locale. Any tap on the view dispatches the element's action through the base class,
 * and the definition adds nothing to the display.
 */
package x6;

import com.allator.probuild.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

public class DateViewHolder extends DefinitionViewHolder implements View.OnClickListener {

    public static ViewHolderFactory createFactory() {
        return new ViewHolderFactory(R.layout.form_element, R.id.block, R.layout.form_element_date) {
            @Override
            protected DefinitionViewHolder createViewHolder(ViewGroup parent, ViewGroup viewGroup) {
                return new DateViewHolder(viewGroup);
            }
        };
    }

    private final DateFormat dateFormat;

    private final TextView dateView;

    @Override
    public void onClick(View view) {
        // Only dateView registers this listener, so unlike the date-time holder no view id check
        // is needed.
        performAction();
    }

    @Override
    protected void bindItem(ElementAnswer item, List payloads) {
        if (item.hasValue()) {
            // A missing value and a string that fails to parse both leave the view blank, so a
            // malformed stored answer shows as empty instead of throwing.
            try {
                Date date = DateTimeUtils.parseIso8601(item.getString());
                dateView.setText(dateFormat.format(date));
            } catch (ParseException e) {
                dateView.setText(null);
            }
        } else {
            dateView.setText(null);
        }
    }

    @Override
    protected void bindDefinition(Definition definition) {

    }

    private DateViewHolder(View itemView) {
        super(itemView);

        // The formatter is built per holder with the locale current at construction.
        dateFormat = new SimpleDateFormat("EEE, MMM d, yyyy", Locale.getDefault());

        dateView = itemView.findViewById(R.id.answer);
        dateView.setOnClickListener(this);
        // Tints the right-hand compound drawable, index 2, with the accent color.
        DrawableTintUtils.tintDrawable(itemView.getContext(), dateView.getCompoundDrawables()[2], R.color.accent);
    }
}
