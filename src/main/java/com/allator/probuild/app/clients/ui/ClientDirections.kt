/*
 * Builds navigation actions for a client's edit, delete and details destinations, each carrying
 * only a resource action id in ActionOnlyArgs and no arguments.
 */
package com.allator.probuild.app.clients.ui

import com.allator.probuild.R
import com.allator.probuild.app.navigation.ActionOnlyArgs
import app.navigation.NavigationActionArgs

abstract class ClientDirections {
    companion object {
        fun actionToEdit(): NavigationActionArgs = ActionOnlyArgs(R.id.actionToEdit)

        fun actionToDelete(): NavigationActionArgs = ActionOnlyArgs(R.id.actionToDelete)

        fun actionToDetails(): NavigationActionArgs = ActionOnlyArgs(R.id.actionToDetails)

    }

}
