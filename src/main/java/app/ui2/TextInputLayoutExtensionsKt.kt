/*
 * Binds TextFieldViewData to a TextInputLayout. The private helpers turn the keyboard type,
 * capitalization and multiline settings into InputType bits and OR them into one value.
 * bindTextInput applies the label, the error, the enabled state and that input type, then syncs
 * the text.
 */
package app.ui2

import android.text.InputType
import app.model3.TextFieldViewData
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

private fun getCapitalizationFlags(capitalization: String?) = when (capitalization) {
    "words" -> InputType.TYPE_TEXT_FLAG_CAP_WORDS
    "sentences" -> InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
    "characters" -> InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
    else -> 0
}

/**
 * An unknown or null keyboard type falls back to plain TYPE_CLASS_TEXT.
 */
private fun getKeyboardFlags(keyboard: String?) = when (keyboard) {
    "phone" -> InputType.TYPE_CLASS_PHONE
    "numberSigned" -> InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED
    "numberDecimal" -> InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
    else -> InputType.TYPE_CLASS_TEXT
}

/**
 * Only true adds TYPE_TEXT_FLAG_MULTI_LINE; false and null add nothing.
 */
private fun getNoSuggestionsFlags(noSuggestions: Boolean?) = if (noSuggestions == true) {
    InputType.TYPE_TEXT_FLAG_MULTI_LINE
} else {
    0
}

/**
 * For example, "numberDecimal" with "words" and multiline false gives TYPE_CLASS_NUMBER |
 * TYPE_NUMBER_FLAG_DECIMAL | TYPE_TEXT_FLAG_CAP_WORDS.
 */
private fun getInputTypeFromFieldData(viewData: TextFieldViewData?): Int {
    return getKeyboardFlags(viewData?.keyboard?.keyboardType) or
        getCapitalizationFlags(viewData?.keyboard?.capitalizeType) or
        getNoSuggestionsFlags(viewData?.multiline)
}

fun TextInputLayout.bindTextInput(viewData: TextFieldViewData, skipInput: Boolean = false) {
    // With skipInput true, the label, error, enabled state and input type are left alone, and only
    // the text sync below runs.
    if (!skipInput) {
        if (hint != viewData.label) {
            hint = viewData.label
        }
        if (error != viewData.error) {
            error = viewData.error
        }
        if (isEnabled != !viewData.disabled) {
            isEnabled = !viewData.disabled
        }

        editText?.run {
            val inputType = getInputTypeFromFieldData(viewData)
            if (this.inputType != inputType) {
                this.inputType = inputType
            }

            if (this is TextInputEditText) {
                setTextInputLayoutFocusedRectEnabled(!viewData.multiline)
            }

            setSelectAllOnFocus(viewData.selectAllOnFocus)
        }
    }

    // The text is replaced only when its content differs, so text that already matches the data
    // keeps its cursor.
    editText?.takeUnless { it.text.toString() == viewData.text }?.run {
        val selectionStart = selectionStart
        setText(viewData.text)
        // The old cursor start is kept if it lies inside the new text, and otherwise moves to the
        // end. For example, a cursor at 5 with new text of length 3 goes to 3, and -1 also goes to
        // the end.
        setSelection(selectionStart.takeIf { it in 0..<length() } ?: length())
    }
}
