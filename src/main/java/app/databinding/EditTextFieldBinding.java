/*
 * Binds the edit_text_field layout. Either inflate overload builds the FrameLayout tree, and bind
 * finds the edit field and its validator layout by id, stopping at the first absent one with a
 * NullPointerException that names it.
 */
package app.databinding;

import com.allator.probuild.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.allator.probuild.app.ui.widget.TextInputValidatorLayout;

/**
 * Binding for the edit_text_field layout: one input field inside its validator layout, as the
 * text input dialog shows it.
 */
public final class EditTextFieldBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final TextInputEditText inputEdit;

    @NonNull
    public final TextInputValidatorLayout inputLayout;

    private EditTextFieldBinding(@NonNull FrameLayout rootView, @NonNull TextInputEditText inputEdit,
            @NonNull TextInputValidatorLayout inputLayout) {
        this.rootView = rootView;
        this.inputEdit = inputEdit;
        this.inputLayout = inputLayout;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static EditTextFieldBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and never attaches, so the root gets no layout params from a
        // parent and the caller must add it where needed.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static EditTextFieldBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.edit_text_field, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static EditTextFieldBinding bind(@NonNull View rootView) {
        int id;
        // The edit text's id is checked before the validator layout's, so when both are missing
        // the message names input_edit_text.
        missingId: {
            id = R.id.input_edit_text;
            TextInputEditText inputEdit = ViewBindings.findChildViewById(rootView, id);
            if (inputEdit == null) {
                break missingId;
            }

            id = R.id.input_layout;
            TextInputValidatorLayout inputLayout = ViewBindings.findChildViewById(rootView, id);
            if (inputLayout == null) {
                break missingId;
            }

            // Reached only once both views were found. The root must be a FrameLayout or this cast
            // throws ClassCastException.
            return new EditTextFieldBinding((FrameLayout) rootView, inputEdit, inputLayout);
        }
        // getResourceName turns the stored id into its full resource name for the exception
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
