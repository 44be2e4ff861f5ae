/*
 * Asks for an email address in an alert dialog, checks it, and saves it through a TeamService
 * built for the current session user. It can also report the address to a listener. newInstance
 * stores a callback flag in the arguments, and onCreate reads it back and creates the service.
 * onCreateDialog inflates and binds the layout, attaches an error rule, and builds the dialog. The
 * positive button's click handler is replaced once the dialog is shown, so invalid input keeps the
 * dialog open. The listener is looked up only when the user submits.
 */
package com.allator.probuild.app.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import c9.SessionManager;

import ca.TeamService;

import com.allator.probuild.R;
import com.allator.probuild.app.ui.widget.TextInputValidatorLayout;
import com.allator.probuild.app.util.ViewUtils;
import com.allator.probuild.app.util.ErrorUtils;

import tb.ResourceErrorRule;

import v9.DataService;

/**
 * A dialog for requesting a missing email address.
 */
public class MissingTeamEmailDialog extends DialogFragment {
    /**
     * Argument key for the callback flag; newInstance writes it and onCreate reads it.
     */
    private static final String EXTRA_REQUEST_CALLBACK_KEY = "EXTRA_REQUEST_CALLBACK_KEY";

    @BindView(R.id.text_layout)
    TextInputValidatorLayout textInputValidatorLayout;

    @BindView(R.id.text)
    EditText editText;

    private TeamService presenter;
    /**
     * Stays false when the fragment has no arguments.
     */
    private boolean requestCallback;

    public static MissingTeamEmailDialog newInstance(boolean requestCallback) {
        MissingTeamEmailDialog dialog = new MissingTeamEmailDialog();

        Bundle bundle = new Bundle();
        bundle.putBoolean(EXTRA_REQUEST_CALLBACK_KEY, requestCallback);
        dialog.setArguments(bundle);

        return dialog;
    }

    /**
     * Saves the address only when the layout's validation passes. The returned flag decides
     * whether submitEmail closes the dialog.
     */
    private boolean validateEmail() {
        if (ErrorUtils.validate(textInputValidatorLayout)) {
            presenter.saveEmail(editText.getText().toString());

            return true;
        }

        return false;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) View.inflate(getContext(), R.layout.dialog_missing_team_email, null);
        ButterKnife.bind(this, rootView);
        ViewUtils.applyTheme(rootView);
        // Attaches a rule carrying the email error text to the input layout.
        textInputValidatorLayout.addRule(new ResourceErrorRule(R.string.edit_text_field_email_error));

        AlertDialog alertDialog = new AlertDialog.Builder(requireContext())
                .setTitle(R.string.dialog_setup_email_title)
                .setView(rootView)
                .setPositiveButton(R.string.button_ok, null /* see onShow */)
                .setNegativeButton(R.string.button_cancel, null)
                .create();

        // The dialog's buttons exist only after it is shown, so the positive button is wired from
        // the show listener.
        alertDialog.setOnShowListener(dialogInterface -> bindPositiveButton(alertDialog, dialogInterface));

        return alertDialog;
    }

    private void bindPositiveButton(AlertDialog alertDialog, DialogInterface dialogInterface) {
        // A click listener set directly on the Button replaces the dialog's own dismiss-on-click
        // handling. Closing then happens only in submitEmail, after validation succeeds.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(view -> submitEmail(view));
    }

    private void submitEmail(View view) {
        if (validateEmail()) {
            EmailEntryListener listener = findEmailListener();
            // The address has already been saved at this point. The listener is told only if one
            // exists and the callback flag was set.
            if (listener != null && requestCallback) {
                listener.onEmailEntered(editText.getText().toString());
            }
            // The keyboard is hidden while the text field is still attached, before the dialog
            // closes.
            ViewUtils.hideKeyboard(editText);
            dismiss();
        }
    }

    /**
     * The target fragment takes precedence over the host activity. Returns null when neither
     * implements EmailEntryListener.
     */
    private EmailEntryListener findEmailListener() {
        if (getTargetFragment() instanceof EmailEntryListener) {
            return (EmailEntryListener) getTargetFragment();
        } else if (getActivity() instanceof EmailEntryListener) {
            return (EmailEntryListener) getActivity();
        } else {
            return null;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new TeamService(DataService.forUser(SessionManager.getInstance().getUser()));
        requestCallback = getArguments() != null && getArguments().getBoolean(EXTRA_REQUEST_CALLBACK_KEY, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Asks for the soft keyboard to be visible when the dialog opens and focuses the field.
        // Each object is checked because the dialog, its window or the bound field may not exist
        // yet.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            if (editText != null) {
                editText.requestFocus();
            }
        }
    }

    /**
     * A listener which allows this dialog's target to be notified when the email is set
     */
    public interface EmailEntryListener {
        /**
         * Receives the text exactly as typed, after it has passed validation and been saved.
         */
        void onEmailEntered(String email);
    }
}
