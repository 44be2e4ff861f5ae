package app.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.allator.probuild.R;

/**
 * Asks the user to update the app, opening the release's update address. When cancelling is not
 * allowed (the running version is no longer supported) the dialog has no other way out.
 */
public class UpdateDialogFragment extends DialogFragment {

  public static UpdateDialogFragment newInstance(String updateUrl, boolean allowCancel) {
    UpdateDialogFragment fragment = new UpdateDialogFragment();
    Bundle args = new Bundle();
    args.putString("updateUrl", updateUrl);
    args.putBoolean("allowCancel", allowCancel);
    fragment.setArguments(args);
    return fragment;
  }

  private boolean allowCancel() {
    return requireArguments().getBoolean("allowCancel", true);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setCancelable(allowCancel());
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
        .setTitle(R.string.update_title)
        .setMessage(allowCancel() ? R.string.update_available_message : R.string.update_required_message)
        .setPositiveButton(R.string.update_action, this::onUpdateClicked);
    if (allowCancel()) {
      builder.setNegativeButton(R.string.update_later, null);
    }
    AlertDialog dialog = builder.create();
    if (!allowCancel()) {
      dialog.setOnShowListener(d -> dialog.getButton(DialogInterface.BUTTON_POSITIVE)
          .setOnClickListener(v -> onUpdateClicked(dialog, DialogInterface.BUTTON_POSITIVE)));
    }
    return dialog;
  }

  private void onUpdateClicked(DialogInterface dialog, int which) {
    String updateUrl = requireArguments().getString("updateUrl");
    if (updateUrl != null) {
      try {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl)));
      } catch (ActivityNotFoundException e) {
        // No app can open the address; the dialog stays as it is.
      }
    }
  }
}
