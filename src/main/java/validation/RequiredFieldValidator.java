/*
 * Accepts a field only when its trimmed text is non-empty, so input made only of spaces fails; the
 * label is read from a string resource.
 */
package validation;

import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;

public class RequiredFieldValidator implements FieldValidator {
    private final int labelResId;

    public RequiredFieldValidator(int labelResId) {
        this.labelResId = labelResId;
    }

    public String getLabel(Context context) {
        return context.getString(labelResId);
    }

    public boolean isValid(EditText view) {
        String text = view.getText().toString().trim();
        return !TextUtils.isEmpty(text);
    }
}
