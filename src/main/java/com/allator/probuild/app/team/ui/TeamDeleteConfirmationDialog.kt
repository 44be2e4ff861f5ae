/*
 * Asks the user to confirm deleting a record and, only when the delete button is pressed, closes
 * itself through the navigation controller and publishes true on a BooleanResultChannel built from
 * this dialog's class.
 */
package com.allator.probuild.app.team.ui

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.findNavController
import com.allator.probuild.R
import app.lifecycle2.BooleanResultChannel

class TeamDeleteConfirmationDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Cancel gets a null listener, so it only dismisses and publishes nothing; a listener on
        // this channel therefore only ever receives true from this dialog.
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.common_delete_record)
            .setMessage(R.string.team_profile_delete_dialog_message)
            .setPositiveButton(R.string.common_delete) { _, _ ->
                findNavController().popBackStack()
                // Report the confirmation back to the parent fragment
                BooleanResultChannel(TeamDeleteConfirmationDialog::class).publish(
                    parentFragmentManager,
                    true
                )
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
    }
}
