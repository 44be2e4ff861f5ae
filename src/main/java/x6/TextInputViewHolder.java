/*
 * Edits a text or number answer in an EditText wrapped by a TextInputValidatorLayout.
 * bindDefinition sets the hint, input type, enabled state and focus and editor listeners from the
 * definition's configuration, and bindItem then copies the answer's string into the field. One
 * text watcher writes each edit back to the element and clears the validation error; it is removed
 * around every programmatic change so text set during binding is not written back as a new answer.
 * Pause hides the keyboard when the field has focus, resume asks for focus with the keyboard, and
 * errors are shown on the layout instead of the base error view.
 */
package x6;

import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.allator.probuild.R;
import com.allator.probuild.app.data.documents.definitions.Configuration;
import com.allator.probuild.app.data.documents.definitions.Definition;
import com.allator.probuild.app.data.documents.definitions.ValueUnit;
import com.allator.probuild.app.ui.widget.TextInputValidatorLayout;
import com.allator.probuild.app.util.ViewUtils;

import java.util.List;

import app.documents.elements.ElementAnswer;
import app.ui.injection.TextChangeListener;
import w6.ViewHolderFactory;

public class TextInputViewHolder extends DefinitionViewHolder {

    /**
     * A single instance is kept in a field so every remove call targets the same object that was
     * added; a new watcher per bind would stack up copies.
     */
    private final TextChangeListener textWatcher = new TextChangeListener() {
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Each change stores the full current text, and clearError removes a "required"
            // message as soon as the user types.
            getItem().applyAnswer(charSequence.toString());
            clearError();
        }
    };

    public static ViewHolderFactory createFactory() {
        return new ViewHolderFactory(R.layout.form_element, R.id.block, R.layout.form_element_text_input) {
            @Override
            protected DefinitionViewHolder createViewHolder(ViewGroup parent, ViewGroup viewGroup) {
                return new TextInputViewHolder(viewGroup);
            }
        };
    }

    private final TextInputValidatorLayout layout;
    private final EditText editText;

    private boolean isComputed(Configuration configuration) {
        // Only "summary" and "calculation" count as computed; any other type is editable. The type
        // must not be null, since a switch on a null String throws NullPointerException.
        switch (configuration.getType()) {
            case "summary":
            case "calculation":
                return true;
        }
        return false;
    }

    // Computed fields are read-only, so the keyboard is hidden as soon as they gain focus
    private void onFocusChanged(boolean computed, View view, boolean hasFocus) {
        if (hasFocus && computed) {
            ViewUtils.hideKeyboard(view);
        }
        // Focus changes are reported for both computed and editable fields.
        notifyChanged(hasFocus);
    }

    private static boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Only the Done action is consumed and closes the keyboard; other actions return false and
        // keep their default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            ViewUtils.hideKeyboard(textView);
            return true;
        }
        return false;
    }

    @Override
    protected void onPause() {
        // Hides the keyboard only when this field holds focus, leaving other fields' keyboards
        // alone.
        if (editText.isFocused()) {
            ViewUtils.hideKeyboard(editText);
        }
    }

    @Override
    protected void onResume() {
        ViewUtils.postRequestFocusAndKeyboard(editText, true);
    }

    @Override
    protected void onUnbind() {
        // Detaching here stops later text changes on a recycled view from writing into the
        // previous element.
        editText.removeTextChangedListener(textWatcher);
    }

    @Override
    protected void bindItem(ElementAnswer item, List payloads) {
        // The watcher is off while the answer text is set, so loading a value does not call
        // applyAnswer.
        editText.removeTextChangedListener(textWatcher);

        // The caret is saved and restored if still in range: caret 3 with new text "hello" (length
        // 5) stays at 3, while caret 8, or -1 when there is none, moves to the end at 5.
        final int sel = editText.getSelectionStart();
        editText.setText(item.getString());
        editText.setSelection(sel < 0 || sel >= editText.length() ? editText.length() : sel);

        editText.addTextChangedListener(textWatcher);
    }

    private String hintText(Configuration configuration) {
        ValueUnit unit = configuration.getProperties().getUnit();
        // The unit symbol is added through label_with_unit only when a unit exists and its symbol
        // is non-empty; otherwise the plain label is used.
        if (unit != null && !TextUtils.isEmpty(unit.getSymbol())) {
            return itemView.getContext().getString(R.string.label_with_unit, configuration.getLabel(), unit.getSymbol());
        }
        return configuration.getLabel();
    }

    private int capitalizeInputType(String capitalizeType) {
        // Unknown or null values give 0, which adds no capitalization flag.
        if (TextUtils.equals(capitalizeType, "words")) {
            return InputType.TYPE_TEXT_FLAG_CAP_WORDS;
        } else if (TextUtils.equals(capitalizeType, "sentences")) {
            return InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
        } else if (TextUtils.equals(capitalizeType, "all")) {
            return InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
        }
        return 0;
    }

    private int keyboardInputType(String keyboardType) {
        if (TextUtils.equals(keyboardType, "phone")) {
            return InputType.TYPE_CLASS_PHONE;
        } else if (TextUtils.equals(keyboardType, "email")) {
            // Variation flags are combined with TYPE_CLASS_TEXT because a variation only applies
            // within its class; phone is a class of its own.
            return InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT;
        } else if (TextUtils.equals(keyboardType, "address")) {
            return InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS | InputType.TYPE_CLASS_TEXT;
        } else if (TextUtils.equals(keyboardType, "url")) {
            return InputType.TYPE_TEXT_VARIATION_URI | InputType.TYPE_CLASS_TEXT;
        }
        return InputType.TYPE_CLASS_TEXT;
    }

    private int inputType(Configuration configuration) {
        // Numeric data types ignore keyboard, capitalization and multiline settings; integer adds
        // the signed flag so a minus sign is allowed, and decimal adds the decimal-point flag
        // without a sign.
        if (TextUtils.equals(configuration.getDataType(), "decimal")) {
            return InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER;
        } else if (TextUtils.equals(configuration.getDataType(), "integer")) {
            return InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER;
        } else {
            final int keyboardType = keyboardInputType(configuration.getProperties().getKeyboardType());
            final int capitalizeType = capitalizeInputType(configuration.getProperties().getCapitalizeType());
            final int multiline = configuration.getProperties().isMultiline() ? InputType.TYPE_TEXT_FLAG_MULTI_LINE : 0;
            // For example, email keyboard, "words" capitalization and multiline give email
            // variation, text class, cap-words and multi-line flags together.
            return keyboardType | capitalizeType | multiline;
        }
    }

    @Override
    protected void bindDefinition(Definition definition) {
        boolean computed = isComputed(definition.getConfiguration());

        // The watcher is taken off during reconfiguration and added back at the end, so exactly
        // one copy stays attached however often bind runs.
        editText.removeTextChangedListener(textWatcher);
        layout.setHint(hintText(definition.getConfiguration()));
        editText.setInputType(inputType(definition.getConfiguration()));
        // Computed fields are disabled, and the focus listener still hides the keyboard if one
        // gains focus.
        editText.setEnabled(!computed);
        // Both listeners are replaced on each bind; the lambda captures this definition's computed
        // flag.
        editText.setOnFocusChangeListener((view, hasFocus) -> {
            onFocusChanged(computed, view, hasFocus);
        });
        editText.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            return onEditorAction(textView, actionId, keyEvent);
        });
        editText.addTextChangedListener(textWatcher);
    }

    @Override
    protected void showError(String error) {
        // Errors go to the layout instead of the base validation view; a null error also switches
        // the layout's error display off.
        layout.setError(error);
        if (error == null) {
            layout.setErrorEnabled(false);
        }
    }

    private TextInputViewHolder(View itemView) {
        super(itemView);

        layout = itemView.findViewById(R.id.textInput);
        editText = itemView.findViewById(R.id.editText);
    }
}
