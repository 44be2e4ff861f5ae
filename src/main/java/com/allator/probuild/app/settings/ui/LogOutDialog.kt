/*
 * Asks the user to confirm logging out. OK passes the hosting activity to the injected session
 * manager's logout, and Cancel only closes the dialog.
 */
package com.allator.probuild.app.settings.ui

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.allator.probuild.R
import app.database.UserSessionManager
import javax.inject.Inject

class LogOutDialog : LogOutDialogBase() {

    @Inject
    lateinit var users: UserSessionManager

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.log_out)
            .setMessage(getString(R.string.logout_desc))
            .setPositiveButton(R.string.ok) { _, _ ->
                users.logout(requireActivity())
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
}
