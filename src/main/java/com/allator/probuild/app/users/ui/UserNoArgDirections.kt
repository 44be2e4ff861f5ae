/*
 * Supplies two argument-free navigation actions, each a fixed action id wrapped in ActionOnlyArgs;
 * every call builds a new instance.
 */
package com.allator.probuild.app.users.ui

import com.allator.probuild.R
import com.allator.probuild.app.navigation.ActionOnlyArgs
import app.navigation.NavigationActionArgs

abstract class UserNoArgDirections private constructor() {
    public companion object ActionFactory {
        public fun toPaywall(): NavigationActionArgs =
            ActionOnlyArgs(R.id.action_user_no_arg_to_paywallDialog)

        /**
         * The user list's add button: the add-user form, with no arguments.
         */
        public fun createUser(): NavigationActionArgs =
            ActionOnlyArgs(R.id.action_user_list_to_user_add)
    }
}
