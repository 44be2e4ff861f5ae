/*
 * Holds the userKey and isFirstInvitation arguments and rebuilds them from a SavedStateHandle.
 * Each key must be present and non-null, otherwise IllegalArgumentException is thrown, with
 * userKey checked first.
 */
package app.nav.args

import androidx.lifecycle.SavedStateHandle

data class UserInviteFragmentArgs(val userKey: String, val isFirstInvitation: Boolean) {

  override fun toString(): String {
    return "UserInviteFragmentArgs(userKey=${this.userKey}, isFirstInvitation=${this.isFirstInvitation})"
  }

  companion object {

    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): UserInviteFragmentArgs {
      val __userKey : String?
      if (savedStateHandle.contains("userKey")) {
        __userKey = savedStateHandle["userKey"]
        if (__userKey == null) {
          throw IllegalArgumentException("Argument \"userKey\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"userKey\" is missing and does not have an android:defaultValue")
      }
      val __isFirstInvitation : Boolean?
      if (savedStateHandle.contains("isFirstInvitation")) {
        // The handle returns a nullable Boolean, so a key stored with a null value is possible and
        // rejected below.
        __isFirstInvitation = savedStateHandle["isFirstInvitation"]
        if (__isFirstInvitation == null) {
          throw IllegalArgumentException("Argument \"isFirstInvitation\" of type boolean does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"isFirstInvitation\" is missing and does not have an android:defaultValue")
      }
      // Both locals are smart-cast to non-null here, since every failing branch above throws.
      return UserInviteFragmentArgs(__userKey, __isFirstInvitation)
    }
  }
}
