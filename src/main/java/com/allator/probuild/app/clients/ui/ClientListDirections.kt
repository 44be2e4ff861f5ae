/*
 * Builds navigation actions from the client list to the edit and instance destinations. The
 * companion factories hide private data classes that each pair one action id with a Bundle holding
 * the client key under "clientKey".
 */
package com.allator.probuild.app.clients.ui

import android.os.Bundle
import com.allator.probuild.R
import app.navigation.NavigationActionArgs

abstract class ClientListDirections {
    private data class ActionListToClientEdit(
        private val clientKey: String?
    ) : NavigationActionArgs {
        override fun getActionId(): Int = R.id.actionListToClientEdit

        /**
         * A new Bundle is built on every call, so callers can change the returned arguments
         * without affecting later calls.
         */
        override fun getArguments(): Bundle {
            val result = Bundle()
            // putString accepts null, so a null clientKey is stored as a null value under the key
            // rather than being left out.
            result.putString("clientKey", this.clientKey)
            return result
        }
    }

    private data class ActionListToClientInstance(
        private val clientKey: String
    ) : NavigationActionArgs {
        override fun getActionId(): Int = R.id.actionListToClientInstance

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putString("clientKey", this.clientKey)
            return result
        }
    }

    companion object {
        fun actionToClientEdit(clientKey: String?): NavigationActionArgs =
            ActionListToClientEdit(clientKey)

        /**
         * Unlike the edit action, the instance action takes a non-null key.
         */
        fun actionToClientInstance(clientKey: String): NavigationActionArgs =
            ActionListToClientInstance(clientKey)

    }
}
