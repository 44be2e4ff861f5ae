package app.ui.injection;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher that does nothing on each change, for listeners that override only the change they
 * care about.
 */
public abstract class TextChangeListener implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }
}
