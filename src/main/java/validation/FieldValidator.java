package validation;

import android.content.Context;
import android.widget.EditText;

/**
 * Validation hook for text fields, with a label for the field.
 */
public interface FieldValidator {
    /**
     * Label naming the field, resolved from a string resource.
     */
    String getLabel(Context context);
    /**
     * Whether the field's current text passes.
     */
    boolean isValid(EditText view);
}
