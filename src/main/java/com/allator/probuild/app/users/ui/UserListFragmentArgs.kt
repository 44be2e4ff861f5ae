/*
 * Rebuilds the screen's single required argument, isSelecting, from either a Bundle or a
 * SavedStateHandle. Both paths throw IllegalArgumentException when the key is absent, because no
 * default exists.
 */
package com.allator.probuild.app.users.ui

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle

data class UserListFragmentArgs(
    val isSelecting: Boolean,
) {
    public companion object ArgsFactory {
        public fun fromBundle(bundle: Bundle): UserListFragmentArgs {
            // Sets the class loader before reading, so any parcelled contents are unmarshalled
            // with this app's classes.
            bundle.classLoader = UserListFragmentArgs::class.java.classLoader
            val __isSelecting : Boolean
            if (bundle.containsKey("isSelecting")) {
                __isSelecting = bundle.getBoolean("isSelecting")
            } else {
                throw IllegalArgumentException("Required argument \"isSelecting\" is missing and does not have an android:defaultValue")
            }
            return UserListFragmentArgs(__isSelecting)
        }

        public fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
                UserListFragmentArgs {
            val __isSelecting : Boolean?
            if (savedStateHandle.contains("isSelecting")) {
                __isSelecting = savedStateHandle["isSelecting"]
                // A key that is present but holds null is rejected as well; after this check the
                // value is smart-cast to Boolean for the constructor.
                if (__isSelecting == null) {
                    throw IllegalArgumentException("Argument \"isSelecting\" of type boolean does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"isSelecting\" is missing and does not have an android:defaultValue")
            }
            return UserListFragmentArgs(__isSelecting)
        }
    }
}
