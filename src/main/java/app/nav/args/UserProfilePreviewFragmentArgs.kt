/*
 * Holds the required userKey argument and restores it from a SavedStateHandle, throwing
 * IllegalArgumentException if the key is missing or its stored value is null.
 */
package app.nav.args

import androidx.lifecycle.SavedStateHandle

data class UserProfilePreviewFragmentArgs(val userKey: String) {

  companion object {

    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): UserProfilePreviewFragmentArgs {
      val __userKey : String?
      if (savedStateHandle.contains("userKey")) {
        __userKey = savedStateHandle["userKey"]
        if (__userKey == null) {
          throw IllegalArgumentException("Argument \"userKey\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"userKey\" is missing and does not have an android:defaultValue")
      }
      // Reaching this line guarantees __userKey is non-null.
      return UserProfilePreviewFragmentArgs(__userKey)
    }
  }
}
