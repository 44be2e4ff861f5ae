package com.allator.probuild.app.settings.ui

import android.os.Bundle
import app.navigation.NavigationActionArgs
import com.allator.probuild.R

/**
 * The actions of the settings graph (search_graph) that SettingsGeneralFragment navigates with:
 * the referral, the walkthrough and the log-out confirmation. None takes arguments.
 */
abstract class ClientListArgs private constructor() {
    private data class Action(private val id: Int) : NavigationActionArgs {
        override fun getActionId(): Int = id

        override fun getArguments(): Bundle = Bundle()
    }

    companion object {
        fun actionReferral(): NavigationActionArgs = Action(R.id.action_referral)

        fun actionWalkthrough(): NavigationActionArgs = Action(R.id.action_walkthrough)

        fun actionLogOut(): NavigationActionArgs = Action(R.id.action_log_out)
    }
}
