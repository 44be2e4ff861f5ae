package com.allator.probuild.app.team.ui

import com.allator.probuild.R
import app.navigation.NavigationActionArgs
import navigation.NavigationDirections

abstract class TeamRoutes {

    companion object {

        /**
         * Carries only the action id; no arguments are passed to the destination.
         */
        fun getRoute(): NavigationDirections {
            return NavigationActionArgs(
                actionId = R.id.TeamProfilePreviewFragment,
            )
        }
    }
}
