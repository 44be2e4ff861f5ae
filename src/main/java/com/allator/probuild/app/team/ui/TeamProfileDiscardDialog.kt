/*
 * Asks whether to discard team profile changes. The positive button, labelled with the undo
 * string, closes the dialog through the navigation controller and publishes true on a
 * BooleanResultChannel built from this dialog's class.
 */
package com.allator.probuild.app.team.ui

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.findNavController
import com.allator.probuild.R
import app.lifecycle2.BooleanResultChannel

class TeamProfileDiscardDialog : TeamProfileDiscardDialogBase() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The OK button has a null listener, so it only dismisses; listeners receive a result only
        // after the undo button is pressed.
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.team_profile_discard_dialog_title)
            .setMessage(R.string.team_profile_discard_dialog_message)
            .setPositiveButton(R.string.common_undo) { _, _ ->
                findNavController().popBackStack()
                // Report the confirmation back to the parent fragment
                BooleanResultChannel(TeamProfileDiscardDialog::class).publish(
                    parentFragmentManager,
                    true
                )
            }
            .setNegativeButton(R.string.common_ok, null)
            .create()
    }
}
