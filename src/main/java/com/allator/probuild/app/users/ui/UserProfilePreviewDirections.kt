/*
 * Creates the two navigation actions leaving the profile preview. One goes to profile edit with a
 * user key, and the other goes to the invite screen with the key plus a first-invitation flag.
 * ActionFactory is the only entry point and exposes both actions through NavigationActionArgs.
 * Each getArguments call fills a fresh Bundle with the values fixed at construction, and equality
 * and hashing use just those arguments.
 */
package com.allator.probuild.app.users.ui

import android.os.Bundle
import com.allator.probuild.R
import app.navigation.NavigationActionArgs

abstract class UserProfilePreviewDirections private constructor() {
    private class ToUserProfileEditAction(
        private val userKey: String,
    ) : NavigationActionArgs {
        override fun getActionId(): Int = R.id.action_userProfilePreviewFragment_to_userProfileEditFragment

        override fun getArguments(): Bundle {
                val result = Bundle()
                result.putString("userKey", this.userKey)
                return result
            }

        override fun equals(other: kotlin.Any?): Boolean {
            if (this === other) return true
            if (other !is ToUserProfileEditAction) return false
            if (userKey != other.userKey) return false
            return true
        }

        override fun hashCode(): Int = userKey.hashCode()

        override fun toString(): String =
            "ActionUserProfilePreviewFragmentToUserProfileEditFragment(userKey=${this.userKey})"
    }

    /**
     * This is a separate type from the same-named class in UserFragmentDirections and has its own
     * action id. Because equals checks this nested class, an action from one factory never equals
     * one from the other, even with identical arguments.
     */
    private class ToUserInviteAction(
        private val userKey: String,
        private val isFirstInvitation: Boolean,
    ) : NavigationActionArgs {
        override fun getActionId(): Int = R.id.action_userProfilePreviewFragment_to_userInviteFragment

        override fun getArguments(): Bundle {
                val result = Bundle()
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
            // For userKey "a" (hash 97) and false (hash 1237), this yields 31 * 97 + 1237 = 4244.
            result = 31 * result + isFirstInvitation.hashCode()
            return result
        }

        override fun toString(): String =
            "ActionUserProfilePreviewFragmentToUserInviteFragment(userKey=${this.userKey}, isFirstInvitation=${this.isFirstInvitation})"
    }

    public companion object ActionFactory {
        public fun toUserProfileEdit(userKey: String): NavigationActionArgs =
            ToUserProfileEditAction(userKey)

        public fun toUserInvite(userKey: String, isFirstInvitation: Boolean):
            NavigationActionArgs = ToUserInviteAction(userKey, isFirstInvitation)
    }
}
