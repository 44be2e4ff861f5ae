/*
 * Builds the two navigation actions leaving the user-add screen. The invite action carries a user
 * key and a first-invitation flag, and the paywall dialog action carries an add-user-area flag.
 * Callers use the ActionFactory companion, which returns the private action classes typed as
 * NavigationActionArgs. Each action pairs a fixed R.id action id with a Bundle that is built fresh
 * on every getArguments call. Equality and hashing follow the argument values only.
 */
package com.allator.probuild.app.users.ui

import android.os.Bundle
import com.allator.probuild.R
import app.navigation.NavigationActionArgs

/**
 * The private constructor on an abstract class means the class itself cannot be instantiated, so
 * the companion is its only usable member.
 */
abstract class UserFragmentDirections private constructor() {
    private class ToUserInviteAction(
        private val userKey: String,
        private val isFirstInvitation: Boolean,
    ) : NavigationActionArgs {
        override fun getActionId(): Int = R.id.action_user_add_fragment_to_user_invite_fragment

        override fun getArguments(): Bundle {
                val result = Bundle()
                // These key strings must match the argument names on the receiving side; a
                // mismatch leaves that argument missing there.
                result.putString("userKey", this.userKey)
                result.putBoolean("isFirstInvitation", this.isFirstInvitation)
                return result
            }

        override fun equals(other: kotlin.Any?): Boolean {
            if (this === other) return true
            if (other !is ToUserInviteAction) return false
            if (userKey != other.userKey) return false
            if (isFirstInvitation != other.isFirstInvitation) return false
            return true
        }

        override fun hashCode(): Int {
            var result = userKey.hashCode()
            // Uses the usual 31-multiplier combination: for userKey "a" (hash 97) and true (hash
            // 1231) the result is 31 * 97 + 1231 = 4238.
            result = 31 * result + isFirstInvitation.hashCode()
            return result
        }

        override fun toString(): String =
            "ActionUserAddFragmentToUserInviteFragment(userKey=${this.userKey}, isFirstInvitation=${this.isFirstInvitation})"
    }

    private class ToPaywallDialogAction(
        private val isAddUserArea: Boolean,
    ) : NavigationActionArgs {
        override fun getActionId(): Int = R.id.action_user_add_fragment_to_paywallDialog

        override fun getArguments(): Bundle {
                val result = Bundle()
                result.putBoolean("isAddUserArea", this.isAddUserArea)
                return result
            }

        override fun equals(other: kotlin.Any?): Boolean {
            if (this === other) return true
            if (other !is ToPaywallDialogAction) return false
            if (isAddUserArea != other.isAddUserArea) return false
            return true
        }

        override fun hashCode(): Int = isAddUserArea.hashCode()

        override fun toString(): String =
            "ActionUserAddFragmentToPaywallDialog(isAddUserArea=${this.isAddUserArea})"
    }

    public companion object ActionFactory {
        public fun toUserInvite(userKey: String, isFirstInvitation: Boolean):
            NavigationActionArgs = ToUserInviteAction(userKey, isFirstInvitation)

        public fun toPaywallDialog(isAddUserArea: Boolean): NavigationActionArgs =
            ToPaywallDialogAction(isAddUserArea)
    }
}
