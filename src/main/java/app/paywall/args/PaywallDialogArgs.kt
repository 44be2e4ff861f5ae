/*
 * Builds the paywall dialog's arguments from a SavedStateHandle and requires a non-null
 * isAddUserArea boolean.
 */
package app.paywall.args

import androidx.lifecycle.SavedStateHandle

data class PaywallDialogArgs(val isAddUserArea: Boolean) {

    companion object {
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): PaywallDialogArgs {
            val __addUserArea : Boolean
            // A missing key and a stored null both throw IllegalArgumentException, since there is
            // no default to fall back on.
            if (savedStateHandle.contains("isAddUserArea")) {
              __addUserArea = savedStateHandle["isAddUserArea"] ?:
                  throw IllegalArgumentException("Argument \"isAddUserArea\" of type boolean does not support null values")
            } else {
              throw IllegalArgumentException("Required argument \"isAddUserArea\" is missing and does not have an android:defaultValue")
            }
            return PaywallDialogArgs(__addUserArea)
        }
    }
}
