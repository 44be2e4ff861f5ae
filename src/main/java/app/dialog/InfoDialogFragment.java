package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.allator.probuild.R;

/**
 * Alert modal used to present a message to the user and give them a button to dismiss it.
 */
public class InfoDialogFragment extends DialogFragment {

  public static InfoDialogFragment newInstance() {

    InfoDialogFragment fragment = new InfoDialogFragment();
    Bundle args = new Bundle();
    // An empty bundle; this dialog reads no arguments.
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Back and outside touches cannot close it, so OK is the only way out and the listener always
    // gets onOk when one exists.
    setCancelable(false);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    return new AlertDialog.Builder(requireContext())
        .setTitle(R.string.error_title)
        .setMessage(getString(R.string.error_invalid_email_config))
        .setPositiveButton(R.string.ok,
            this::onPositiveClicked)
        .create();
  }

  /* Called when "ok" is clicked. */
  private void onPositiveClicked(DialogInterface dialog, int which) {
    // Notify listener
    Listener listener = findListener();
    if (listener != null) {
      listener.onOk();
    }
    // The listener is notified before dismissal.
    dismiss();
  }

  /**
   * Find a suitable Callback that we can notify of this action. Return null if one can't be
   * found.
   *
   * @return Suitable Callback to notify, null if none is found
   */
  private Listener findListener() {
    // The target fragment wins over the activity. Null means the dialog just closes.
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
    void onOk();
  }
}
