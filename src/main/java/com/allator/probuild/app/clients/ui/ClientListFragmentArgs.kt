/*
 * Holds the client list screen's isSelecting flag and rebuilds it from either a Bundle or a
 * SavedStateHandle. Both factories require the key to be present and throw
 * IllegalArgumentException otherwise, because the argument has no default.
 */
package com.allator.probuild.app.clients.ui

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle

data class ClientListFragmentArgs(
    val isSelecting: Boolean
) {

    companion object {
        fun fromBundle(bundle: Bundle): ClientListFragmentArgs {
            bundle.setClassLoader(ClientListFragmentArgs::class.java.classLoader)
            val __isSelecting: Boolean
            // containsKey is checked first because getBoolean returns false for an absent key,
            // which would hide a missing argument.
            if (bundle.containsKey("isSelecting")) {
                __isSelecting = bundle.getBoolean("isSelecting")
            } else {
                throw IllegalArgumentException("Required argument \"isSelecting\" is missing and does not have an android:defaultValue")
            }
            return ClientListFragmentArgs(__isSelecting)
        }

        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): ClientListFragmentArgs {
            // Read as Boolean? because the handle may hold a null under the key.
            val __isSelecting : Boolean?
            if (savedStateHandle.contains("isSelecting")) {
                __isSelecting = savedStateHandle["isSelecting"]
                // A stored null is rejected here rather than passed on, since the constructor
                // takes a non-null Boolean.
                if (__isSelecting == null) {
                    throw IllegalArgumentException("Argument \"isSelecting\" of type boolean does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"isSelecting\" is missing and does not have an android:defaultValue")
            }
            return ClientListFragmentArgs(__isSelecting)
        }


    }
}
