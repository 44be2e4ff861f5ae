/*
 * Builds navigation arguments that carry only an action id, the one for the team profile preview
 * fragment.
 */
package com.allator.probuild.app.team.ui

import com.allator.probuild.R
import app.navigation.NavigationActionArgs
import com.allator.probuild.app.navigation.ActionOnlyArgs

abstract class TeamRoutes {

    companion object {

        fun getRoute(): NavigationActionArgs {
            return ActionOnlyArgs(
                actionId = R.id.TeamProfilePreviewFragment,
            )
        }
    }
}
