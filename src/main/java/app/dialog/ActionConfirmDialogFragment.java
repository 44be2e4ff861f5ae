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
public class ActionConfirmDialogFragment extends DialogFragment {

  public static ActionConfirmDialogFragment newInstance() {
    return new ActionConfirmDialogFragment();
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // The builder's button handling closes the dialog after either button, so discarding needs no
    // explicit dismiss.
    return new AlertDialog.Builder(requireContext())
        .setTitle(R.string.go_back)
        .setMessage(R.string.confirm_discard_changes_message)
        .setPositiveButton(R.string.discard,
            this::onPositiveClicked)
        .setNegativeButton(R.string.cancel, null)
        .create();
  }

  private void onPositiveClicked(DialogInterface dialog, int which) {
    // Notify listener of confirm action
    notifyConfirmed();
  }

  /**
   * Notify the target or main activity that confirmation was granted.
   */
  private void notifyConfirmed() {
    // With no listener found, the discard choice is dropped and the dialog still closes.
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
    // The target fragment is checked first, then the activity. This differs from
    // ConfirmDialogFragment2, which falls back to the context.
    if (getTargetFragment() instanceof Listener) {
      return (Listener) getTargetFragment();
    }
    if (getActivity() instanceof Listener) {
      return (Listener) getActivity();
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
