/*
 * Creates the navigation action from profile edit to the phone-number change screen, passing the
 * user's key under "userKey". The ActionFactory returns the private action class as
 * NavigationActionArgs. Equality and hashing depend only on the key, so two actions for the same
 * key compare equal.
 */
package com.allator.probuild.app.users.ui

import android.os.Bundle
import com.allator.probuild.R
import app.navigation.NavigationActionArgs

abstract class UserProfileEditDirections private constructor() {
    private class ToPhoneNumberChangeAction(
        private val userKey: String,
    ) : NavigationActionArgs {
        override fun getActionId(): Int = R.id.action_userProfileEditFragment_to_phoneNumberChangeAddFragment

        override fun getArguments(): Bundle {
                val result = Bundle()
                result.putString("userKey", this.userKey)
                return result
            }

        override fun equals(other: kotlin.Any?): Boolean {
            if (this === other) return true
            if (other !is ToPhoneNumberChangeAction) return false
            if (userKey != other.userKey) return false
            return true
        }

        /**
         * Matches equals: only userKey takes part, so equal keys give equal hashes.
         */
        override fun hashCode(): Int = userKey.hashCode()

        override fun toString(): String =
            "ActionUserProfileEditFragmentToPhoneNumberChangeAddFragment(userKey=${this.userKey})"
    }

    public companion object ActionFactory {
        public fun toPhoneNumberChange(userKey: String): NavigationActionArgs =
            ToPhoneNumberChangeAction(userKey)
    }
}
