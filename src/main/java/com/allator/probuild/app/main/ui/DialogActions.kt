/*
 * Builds navigation directions for several dialogs. Each factory method wraps its values in a
 * private data class that implements NavDirections, pairing a fixed action id with a getter that
 * packs those values into a Bundle under fixed string keys. Callers only see the NavDirections
 * interface, and toDefaultAction sends no arguments. Those string keys are the only link to what
 * the destination receives, so renaming one changes what the dialog gets.
 */
package com.allator.probuild.app.main.ui

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import android.os.Bundle
import com.allator.probuild.R

internal abstract class DialogActions {
    companion object DialogActionFactory {
        /**
         * Any omitted timestamp defaults to null and is still written with putString, so the
         * bundle holds that key with a null value rather than lacking it.
         */
        fun toDateRequestDialog(
            currentTimestamp: String? = null,
            minTimestamp: String? = null,
            maxTimestamp: String? = null
        ): NavDirections =
            ActionToDateRequestDialog(currentTimestamp, minTimestamp, maxTimestamp)

        fun toImageRequestDialog(multiSelect: Boolean): NavDirections =
            ActionToImageRequestDialog(multiSelect)

        fun toPaywallDialog(isAddUserArea: Boolean): NavDirections =
            ActionToPaywallDialog(isAddUserArea)

        fun toDefaultAction(): NavDirections =
            ActionOnlyNavDirections(R.id.action_toDefaultDialog)
    }

    private data class ActionToDateRequestDialog(
        val currentTimestamp: String?,
        val minTimestamp: String?,
        val maxTimestamp: String?
    ) : NavDirections {
        override val actionId = R.id.action_toDateRequestDialog
        override val arguments: Bundle
            get() = Bundle().apply {
                putString("currentTimestamp", currentTimestamp)
                putString("minTimestamp", minTimestamp)
                putString("maxTimestamp", maxTimestamp)
            }
    }

    private data class ActionToPaywallDialog(val isAddUserArea: Boolean) :
        NavDirections {
        override val actionId = R.id.action_toPaywallDialog
        override val arguments: Bundle
            get() = Bundle().also {
                it.putBoolean("isAddUserArea", isAddUserArea)
            }
    }

    private data class ActionToImageRequestDialog(val multiSelect: Boolean) : NavDirections {
        override val actionId = R.id.action_toImageRequestDialog
        override val arguments: Bundle
            get() = Bundle().also {
                it.putBoolean("multiSelect", multiSelect)
            }
    }
}
