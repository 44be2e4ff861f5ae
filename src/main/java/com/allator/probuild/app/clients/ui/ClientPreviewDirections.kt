/*
 * Builds the navigation action from the client preview to the edit destination. It carries the
 * action id and a Bundle with a nullable client key under "clientKey".
 */
package com.allator.probuild.app.clients.ui

import android.os.Bundle
import com.allator.probuild.R
import app.navigation.NavigationActionArgs

abstract class ClientPreviewDirections {
    private data class ActionPreviewToEdit(
        private val clientKey: String?
    ) : NavigationActionArgs {
        override fun getActionId(): Int = R.id.action_Preview_to_Edit

        override fun getArguments(): Bundle {
            val result = Bundle()
            // A null clientKey is written as a null string value, so the key is still present in
            // the Bundle.
            result.putString("clientKey", this.clientKey)
            return result
        }
    }

    companion object {
        fun actionPreviewToEdit(clientKey: String?): NavigationActionArgs =
            ActionPreviewToEdit(clientKey)

    }
}
