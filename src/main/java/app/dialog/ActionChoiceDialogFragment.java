package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.allator.probuild.R;

/**
 * Alert modal used to present a list of actions for the user to choose from.
 */
public class ActionChoiceDialogFragment extends DialogFragment {

  /**
   * Array order sets list positions: choose a client at index 0, new client at index 1. Dispatch
   * switches on the resource id, so reordering changes position without changing which callback
   * runs.
   */
  private int optionIds[] = new int[]{R.string.edit_password, R.string.edit_email};

  private String[] optionLabels() {
    String[] optionLabels = new String[optionIds.length];
    for (int i = 0; i < optionIds.length; i++) {
      // getString needs an attached fragment, so call this only from onCreateDialog or later.
      optionLabels[i] = getString(optionIds[i]);
    }
    return optionLabels;
  }

  public static ActionChoiceDialogFragment newInstance() {

    ActionChoiceDialogFragment fragment = new ActionChoiceDialogFragment();
    Bundle args = new Bundle();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // List each option
    String[] options = optionLabels();

    return new AlertDialog.Builder(requireContext())
        .setTitle(R.string.choose_action)
        .setItems(options,
            this::onOptionClicked)
        .create();
  }

  private void onOptionClicked(DialogInterface dialog, int option) {
    // Notify listener of confirm action
    dispatchOption(option);
  }

  /**
   * Interpret the option selected and notify a callback.
   *
   * @param option Zero-based index of choice from ordered list of options.
   */
  private void dispatchOption(int option) {

    Listener listener = findListener();
    if (listener != null) {
      // The clicked index is mapped back to its resource id. onFirstOption means choose a client and
      // onSecondOption means a new client.
      switch (optionIds[option]) {
        case R.string.edit_email:
          listener.onSecondOption();
          break;
        case R.string.edit_password:
          listener.onFirstOption();
          break;
        // Ids without a case notify nothing.
        default:
          break;
      }
    }

  }

  /**
   * Find a suitable Callback that we can notify of this action. Return null if one can't be
   * found.
   *
   * @return Suitable Callback to notify, null if none is found
   */
  private Listener findListener() {
    // The target fragment takes priority over the activity; with neither, the choice is ignored.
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
     * Called when the user chooses the first option
     */
    void onFirstOption();

    /**
     * Called when the user chooses the second option
     */
    void onSecondOption();
  }
}
