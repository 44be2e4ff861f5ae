package com.allator.probuild.app.clients.ui

import com.allator.probuild.R
import navigation.NavigationAction
import app.navigation.NavigationActionArgs

/**
 * These actions carry no arguments; each wraps only a destination id.
 */
abstract class ClientDirections {
    companion object {
        fun actionToEdit(): NavigationActionArgs = NavigationAction(R.id.actionToEdit)

        fun actionToDelete(): NavigationActionArgs = NavigationAction(R.id.actionToDelete)

        fun actionToDetails(): NavigationActionArgs = NavigationAction(R.id.actionToDetails)

    }

}
