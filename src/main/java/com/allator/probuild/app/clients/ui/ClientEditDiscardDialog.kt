/*
 * Confirmation dialog for discarding client edits. Confirming closes the dialog through navigation
 * and publishes true on a BooleanResultChannel keyed by this dialog's class to the parent fragment
 * manager. Cancel only dismisses without publishing anything.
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
class ClientEditDiscardDialog() : BaseClientEditDiscardDialog() {

  companion object {
    /**
     * The result is published after popBackStack and only on the positive button, so a listener
     * receives true only when the user confirms the discard.
     */
    private fun onDiscardConfirmed(dialogClientEditDiscard: ClientEditDiscardDialog, dialogInterface: DialogInterface?, which: Int) {
      dialogClientEditDiscard.findNavController().popBackStack()
      BooleanResultChannel(dialogClientEditDiscard::class)
        .publish(dialogClientEditDiscard.parentFragmentManager, true)
    }
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val dialogClientEditDiscard = this
    return AlertDialog.Builder(requireContext())
      .setTitle(R.string.discard_client_title)
      .setMessage(R.string.discard_client_message)
      .setPositiveButton(R.string.discard) { dialog, which ->
        onDiscardConfirmed(
          dialogClientEditDiscard,
          dialog,
          which,
        )
      }
      .setNegativeButton(R.string.cancel, null)
      .create()
  }

}
