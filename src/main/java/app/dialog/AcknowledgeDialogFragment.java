package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.allator.probuild.R;

/**
 * Alert modal used to present a message to the user and ask them to acknowledge it.
 */
public class AcknowledgeDialogFragment extends DialogFragment {

  public static AcknowledgeDialogFragment newInstance() {

    // Arguments are left empty; nothing reads them.
    AcknowledgeDialogFragment fragment = new AcknowledgeDialogFragment();
    Bundle args = new Bundle();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Not cancelable, so only the OK button closes it. This guarantees onAcknowledged is sent
    // whenever a listener is found.
    setCancelable(false);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    return new AlertDialog.Builder(requireContext())
        .setTitle(R.string.email_or_item_not_provided)
        .setMessage(getString(R.string.email_or_item_not_provided_description))
        .setPositiveButton(R.string.ok,
            this::onPositiveClicked)
        .create();
  }

  /* Called when "ok" is clicked. */
  private void onPositiveClicked(DialogInterface dialog, int which) {
    // Notify listener
    Listener listener = findListener();
    if (listener != null) {
      listener.onAcknowledged();
    }
    // Dismissal follows the notification in the same click.
    dismiss();
  }

  /**
   * Find a suitable Callback that we can notify of this action. Return null if one can't be
   * found.
   *
   * @return Suitable Callback to notify, null if none is found
   */
  private Listener findListener() {
    // The target fragment takes priority, then the activity; returns null when neither implements
    // Listener.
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
     * Called when the user confirms the dialog.
     */
    void onAcknowledged();
  }
}
