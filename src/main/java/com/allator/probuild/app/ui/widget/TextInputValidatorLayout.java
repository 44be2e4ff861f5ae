/*
 * Wraps a Material TextInputLayout so its EditText child is checked by a list of FieldValidators,
 * showing the first failing validator's label as the error. The EditText is captured when it is
 * added as a child, and the layout registers itself as that field's TextWatcher. Live validation
 * starts after the first call to validate(), after which every edit re-runs the checks; disabling
 * validation clears the error and makes every check pass.
 */
package com.allator.probuild.app.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

import validation.FieldValidator;

public class TextInputValidatorLayout extends TextInputLayout implements TextWatcher {

    private EditText editText;
    private final List<FieldValidator> validators = new ArrayList<>();
    private boolean validateDisabled;
    private boolean liveValidationEnabled;

    public TextInputValidatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Validators run in insertion order and stop at the first failure; when disabled it returns
     * true and leaves the error text as it is.
     */
    private boolean validateAll() {

        if (!validateDisabled) {

            for (FieldValidator v : validators) {
                if (!v.isValid(editText)) {
                    setError(v.getLabel(getContext()));
                    return false;
                }
            }

            setError(null);
        }

        return true;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Any EditText added as a child becomes the validated field, with this layout as its text
        // watcher; a later EditText replaces the earlier one.
        super.addView(child, index, params);
        if (child instanceof EditText) {
            editText = (EditText) child;
            editText.addTextChangedListener(this);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (liveValidationEnabled) {
            validateAll();
        }
    }

    public void addValidator(FieldValidator val) {
        // Duplicates are detected with equals, so the same validator is added only once.
        if (!validators.contains(val)) {
            validators.add(val);
        }
    }

    public boolean isLiveValidationEnabled() {
        return liveValidationEnabled;
    }

    public boolean validate() {
        boolean result = validateAll();
        // Live validation stays on from here whatever the result, so later edits re-check as the
        // user types.
        liveValidationEnabled = true;
        return result;
    }

    public void setValidateDisabled(boolean validateDisabled) {
        this.validateDisabled = validateDisabled;
        if (validateDisabled) {
            setError(null);
        }
    }
}
