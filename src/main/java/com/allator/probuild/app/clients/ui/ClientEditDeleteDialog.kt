/*
 * Confirmation dialog for deleting a client. The positive button closes the dialog through
 * navigation and then publishes true on a BooleanResultChannel keyed by this dialog's class, so
 * the parent fragment can act on it. The negative button has no listener and only dismisses.
 */
package com.allator.probuild.app.clients.ui

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.findNavController
import app.lifecycle2.BooleanResultChannel
import com.allator.probuild.R
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class ClientEditDeleteDialog() : BaseClientEditDeleteDialog() {

  companion object {
    /**
     * Pops the back stack first, then sends the result to the parent fragment manager. The dialog
     * and which arguments are not used.
     */
    private fun onDeleteConfirmed(dialogClientEditDelete: ClientEditDeleteDialog, dialogInterface: DialogInterface?, which: Int) {
      dialogClientEditDelete.findNavController().popBackStack()
      BooleanResultChannel(dialogClientEditDelete::class)
        .publish(dialogClientEditDelete.parentFragmentManager, true)
    }
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val dialogClientEditDelete = this
    return AlertDialog.Builder(requireContext())
      .setTitle(R.string.delete_client_title)
      .setMessage(R.string.delete_client_message)
      .setPositiveButton(R.string.delete) { dialog, which ->
        onDeleteConfirmed(
          dialogClientEditDelete,
          dialog,
          which,
        )
      }
      .setNegativeButton(R.string.cancel, null)
      .create()
  }
}
