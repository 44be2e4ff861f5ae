/*
 * Confirms discarding a signature: OK pops this dialog off the navigation back stack and publishes
 * true to the parent fragment manager through a BooleanResultChannel built from this dialog's
 * class.
 */
package com.allator.probuild.app.documents.ui

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.findNavController
import com.allator.probuild.R
import app.lifecycle2.BooleanResultChannel

class SignatureDiscardDialog : SignatureDiscardDialogBase() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.signature_pad_discard_title)
            .setMessage(R.string.signature_pad_discard_message)
            .setPositiveButton(R.string.dialog_ok) { _, _ ->
                // Close the dialog, then report the confirmed discard to the parent.
                findNavController().popBackStack()
                BooleanResultChannel(this::class).publish(parentFragmentManager, true)
            }
            .setNegativeButton(R.string.dialog_cancel, null)
            .create()

}
