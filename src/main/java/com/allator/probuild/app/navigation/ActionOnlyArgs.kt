package com.allator.probuild.app.navigation

import android.os.Bundle
import app.navigation.NavigationActionArgs

/**
 * A navigation action that carries no arguments: only its action id.
 */
data class ActionOnlyArgs(private val actionId: Int) : NavigationActionArgs {
    override fun getActionId(): Int {
        return actionId
    }

    override fun getArguments(): Bundle {
        return Bundle()
    }
}
