package com.allator.probuild.app.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allator.probuild.R;

/** The form-level error message: the form container's error_message text, shown only while it has a message. */
public abstract class FormHelper {

    public static void setErrorMessage(ViewGroup form, String message) {
        TextView view = form.findViewById(R.id.error_message);
        view.setText(message);
        view.setVisibility(message != null ? View.VISIBLE : View.GONE);
    }

    /** The message shown, or null when none is. */
    public static String getErrorMessage(ViewGroup form) {
        TextView view = form.findViewById(R.id.error_message);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }
}
