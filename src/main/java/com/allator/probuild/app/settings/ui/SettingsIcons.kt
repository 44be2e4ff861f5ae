/*
 * A companion factory builds navigation arguments that carry nothing but a fixed action id, one
 * per settings icon. The abstract class holds no other state.
 */
package com.allator.probuild.app.settings.ui

import com.allator.probuild.app.navigation.ActionOnlyArgs
import app.navigation.NavigationActionArgs

abstract class SettingsIcons {

    // The numbers are navigation action ids.
    companion object Factory {

        fun createPrimaryIcon(): NavigationActionArgs = ActionOnlyArgs(2131296348)

        fun createSecondaryIcon(): NavigationActionArgs = ActionOnlyArgs(2131296349)

        fun createTertiaryIcon(): NavigationActionArgs = ActionOnlyArgs(2131296352)
    }
}
