/*
 * Shows a confirmation dialog for deleting a user, built from an inflated layout whose two buttons
 * are wired by ButterKnife to the handlers below. Confirming passes the event to a listener: the
 * target fragment if it implements DeleteConfirmationListener, otherwise the context. Cancelling
 * dismisses the dialog.
 */
package com.allator.probuild.app.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.allator.probuild.R;

public class DeleteUserConfirmationDialog extends DialogFragment {
  public interface DeleteConfirmationListener {
    void onDeleteUserConfirmed();
  }

  @Nullable
  private DeleteUserConfirmationDialog.DeleteConfirmationListener getConfirmationListener() {
    // The target fragment is checked before the context, so a target fragment that implements the
    // interface wins over the host activity; null means neither does.
    if (getTargetFragment() instanceof DeleteUserConfirmationDialog.DeleteConfirmationListener) {
      return (DeleteUserConfirmationDialog.DeleteConfirmationListener) getTargetFragment();
    } else if (getContext() instanceof DeleteUserConfirmationDialog.DeleteConfirmationListener) {
      return (DeleteUserConfirmationDialog.DeleteConfirmationListener) getContext();
    }

    return null;
  }

  @NonNull
  public static DeleteUserConfirmationDialog newInstance() {
    return new DeleteUserConfirmationDialog();
  }

  @Override
  @NonNull
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    View view = View.inflate(getContext(), R.layout.dialog_delete_user_confirmation, null);
    // Binding must happen before the view is handed to the builder, since it attaches the click
    // listeners for delete_user_button and cancel_button.
    ButterKnife.bind(this, view);

    return new AlertDialog.Builder(requireContext())
          .setTitle(R.string.dialog_delete_user_confirmation_title)
          .setView(view)
          .create();
  }

  @OnClick
  public void onDeleteUserButtonPressed() {
    // The listener is looked up on each tap rather than cached. If none is found, the tap does
    // nothing.
    DeleteUserConfirmationDialog.DeleteConfirmationListener listener = getConfirmationListener();

    if (listener != null) {
      // The dialog is not dismissed here; only the cancel handler calls dismiss().
      listener.onDeleteUserConfirmed();
    }
  }

  @OnClick
  public void onCancelButtonPressed() {
    dismiss();
  }
}
