package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.allator.probuild.R;

/**
 * Alert modal used to present a list of views for the user to choose from.
 */
public class SortChoiceDialogFragment extends DialogFragment {

  /**
   * Array order sets list positions: clock in first, add an entry second. Callbacks are chosen
   * by resource id, not by index.
   */
  private int optionIds[] = new int[]{R.string.view_group_list, R.string.view_project_list};

  private String[] optionLabels() {
    String[] optionLabels = new String[optionIds.length];
    for (int i = 0; i < optionIds.length; i++) {
      // Needs an attached fragment for getString, so call only from onCreateDialog onward.
      optionLabels[i] = getString(optionIds[i]);
    }
    return optionLabels;
  }

  public static SortChoiceDialogFragment newInstance() {

    SortChoiceDialogFragment fragment = new SortChoiceDialogFragment();
    Bundle args = new Bundle();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // List each option
    String[] options = optionLabels();

    return new AlertDialog.Builder(requireContext())
        .setTitle(R.string.choose_view)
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
      // onFirstChoice means clock in and onSecondChoice means add an entry, whatever
      // their positions.
      switch (optionIds[option]) {
        case R.string.view_project_list:
          listener.onSecondChoice();
          break;
        case R.string.view_group_list:
          listener.onFirstChoice();
          break;
        // Ids without a case produce no callback.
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
    // The target fragment takes priority over the activity; when neither implements Listener, the
    // selection is ignored.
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
    void onFirstChoice();

    /**
     * Called when the user chooses the second option
     */
    void onSecondChoice();
  }
}
