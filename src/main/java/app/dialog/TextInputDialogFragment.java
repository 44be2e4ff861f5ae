package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.allator.probuild.R;
import app.database.UserSessionManager;
import app.database2.DatabasePaths;
import app.databinding.InputFieldBinding;
import app.events.TeamDataWriter;
import com.allator.probuild.app.util.ErrorUtils;
import com.allator.probuild.app.util.ViewUtils;
import validation.OptionalFieldValidator;

/**
 * Alert modal that allows a user to enter text via an edit text field.
 */
public class TextInputDialogFragment extends HiltDialogFragment {

  /**
   * Read from the arguments in onCreate; false when there are no arguments or the key is missing.
   */
  private boolean requestCallback;
  private InputFieldBinding binding;

  /**
   * Package-private so TextInputDialogFieldInjector can assign it, and it must be set before
   * onCreate dereferences it.
   */
  UserSessionManager repository;
  private TeamDataWriter submitter;

  /**
   * Create a new instance of this fragment.
   *
   * @param requestCallback Whether a callback should be returned with the email as user input
   *
   * @return A new instance of fragment {@code TextInputDialogFragment}.
   */
  public static TextInputDialogFragment newInstance(boolean requestCallback) {
    TextInputDialogFragment fragment = new TextInputDialogFragment();
    Bundle args = new Bundle();
    args.putBoolean(EXTRA_REQUEST_CALLBACK_KEY, requestCallback);
    fragment.setArguments(args);
    return fragment;
  }

  private static final String EXTRA_REQUEST_CALLBACK_KEY = "EXTRA_REQUEST_CALLBACK_KEY";

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Without a dialog window, both the keyboard request and the focus request are skipped.
    if (getDialog() == null || getDialog().getWindow() == null) {
      return;
    }
    // Open keyboard when dialog is focused
    getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    binding.inputValue.requestFocus();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Depends on the injected repository, so injection has to finish before this runs.
    submitter = new TeamDataWriter(DatabasePaths.forDocuments(repository.getCurrentUser()));
    requestCallback = getArguments() != null
                      && getArguments().getBoolean(EXTRA_REQUEST_CALLBACK_KEY, false);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    binding = InputFieldBinding.inflate(getLayoutInflater(), null, false);
    ViewUtils.enableLayoutTransitions(binding.getRoot());
    binding.inputWrapper.addValidator(new OptionalFieldValidator(R.string.error_invalid_email_format));

    final AlertDialog dialog = new AlertDialog.Builder(requireContext())
        .setTitle(R.string.email_address)
        .setView(binding.getRoot())
        .setPositiveButton(R.string.ok, null)
        .setNegativeButton(R.string.cancel, null)
        .create();

    // Need to validate on button click instead auto-dismiss
    dialog.setOnShowListener(dialogInterface -> {
      // The positive button exists only once the dialog is shown. Replacing its handler here stops
      // the automatic dismiss, so invalid input keeps the dialog open.
      Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
      button.setOnClickListener(this::onConfirmClicked);
    });

    return dialog;
  }

  private void onConfirmClicked(View v) {
    // Validate and submit
    if (validateAndSubmit()) {
      Callback callback = findCallback();
      // The email has already been saved at this point. The callback only adds a notification,
      // sent when requested at creation and when a listener can be found.
      if (callback != null && requestCallback) {
        callback.onTextEntered(binding.inputValue.getText().toString());
      }
      ViewUtils.hideKeyboard(binding.inputValue);
      dismiss();
    }
  }

  /**
   * Validate input and apply submit the data.
   *
   * @return Whether there was valid input
   */
  private boolean validateAndSubmit() {
    // Saves only when this returns true; otherwise nothing is written and the dialog stays up.
    if (ErrorUtils.focusFirstInvalid(binding.inputWrapper)) {
      // Input is valid, save value
      submitter.setTeamEmail(binding.inputValue.getText().toString());
      return true;
    }

    return false;
  }

  /**
   * The target fragment takes precedence over the activity. Null means no callback is sent.
   */
  private Callback findCallback() {
    if (getTargetFragment() instanceof Callback) {
      return (Callback) getTargetFragment();
    }
    if (getActivity() instanceof Callback) {
      return (Callback) getActivity();
    }
    return null;
  }

  public interface Callback {
    /**
     * Called when the user chooses to try to use the text.
     */
    void onTextEntered(String text);
  }
}
