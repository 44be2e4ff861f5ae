/*
 * Holds the required userKey argument and rebuilds it from a SavedStateHandle, throwing
 * IllegalArgumentException when the key is absent or stored as null.
 */
package app.nav.args

import androidx.lifecycle.SavedStateHandle

data class PhoneNumberChangeAddFragmentArgs(val userKey: String) {

  companion object {

    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): PhoneNumberChangeAddFragmentArgs {
      val __userKey : String?
      if (savedStateHandle.contains("userKey")) {
        __userKey = savedStateHandle["userKey"]
        if (__userKey == null) {
          throw IllegalArgumentException("Argument \"userKey\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"userKey\" is missing and does not have an android:defaultValue")
      }
      // __userKey is non-null here because both failing branches throw.
      return PhoneNumberChangeAddFragmentArgs(__userKey)
    }
  }
}
