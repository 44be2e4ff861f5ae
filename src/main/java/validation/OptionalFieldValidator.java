/*
 * Validates a text field after trimming it: the text passes when PhoneUtils.isValidEmail accepts
 * it, or when the field is optional and empty. For example, an optional field holding only spaces
 * trims to empty and passes, while a non-optional one sends that empty text to the email check.
 */
package validation;

import android.content.Context;
import android.widget.EditText;

import com.allator.probuild.app.util.PhoneUtils;

public class OptionalFieldValidator implements FieldValidator {
    private final int labelResId;

    private boolean optional;
    public OptionalFieldValidator(int labelResId) {
        this(labelResId, false);
    }
    public OptionalFieldValidator(int labelResId, boolean optional) {
        this.labelResId = labelResId;
        this.optional = optional;
    }

    public String getLabel(Context context) {
        return context.getString(labelResId);
    }

    public boolean isValid(EditText view) {
        String text = view.getText().toString().trim();
        return (optional && text.isEmpty()) || PhoneUtils.isValidEmail(text);
    }

    public void setOptional(boolean optional) {
        this.optional = optional;
    }
}
