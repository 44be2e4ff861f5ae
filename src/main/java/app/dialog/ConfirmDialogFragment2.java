package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.allator.probuild.R;

/**
 * Alert modal used to present a message to the user and ask for confirmation about an action.
 */
public class ConfirmDialogFragment2 extends DialogFragment {

  public static ConfirmDialogFragment2 newInstance() {
    return new ConfirmDialogFragment2();
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Takes no arguments. The builder's button handling dismisses the dialog after either button
    // is clicked, so neither handler calls dismiss.
    return new AlertDialog.Builder(requireContext())
        .setTitle(R.string.leave_group)
        .setMessage(R.string.confirm_leave_group)
        .setPositiveButton(R.string.yes,
            this::onPositiveClicked)
        .setNegativeButton(R.string.cancel, null)
        .create();
  }

  /**
   * The listener is notified before the builder's own dismiss closes the dialog.
   */
  private void onPositiveClicked(DialogInterface dialog, int which) {
    // Notify listener of confirm action
    Listener listener = findListener();
    if (listener != null) {
      listener.onConfirmed();
    }
  }

  /**
   * Find a suitable Callback that we can notify of this action. Return null if one can't be
   * found.
   *
   * @return Suitable Callback to notify, null if none is found
   */
  private Listener findListener() {
    // The target fragment is checked first, then the context rather than the activity. With
    // neither, the confirmation is dropped silently.
    if (getTargetFragment() instanceof Listener) {
      return (Listener) getTargetFragment();
    }
    if (getContext() instanceof Listener) {
      return (Listener) getContext();
    }
    return null;
  }

  public interface Listener {
    /**
     * Called when the user confirms an action.
     */
    void onConfirmed();
  }
}
