/*
 * Holds ItemListFragment's single boolean argument and builds it from either a Bundle or a
 * SavedStateHandle. Neither factory has a default: a missing isSelecting key throws
 * IllegalArgumentException.
 */
package com.allator.probuild.app.items.ui

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle

data class ItemListFragmentArgs(
    val isSelecting: Boolean,

    ) {
    companion object {
        
        @JvmStatic
        fun fromBundle(bundle: Bundle): ItemListFragmentArgs {
            // The class loader is set before the bundle is read.
            bundle.classLoader = ItemListFragmentArgs::class.java.classLoader
            val __isSelecting : Boolean
            if (bundle.containsKey("isSelecting")) {
                // Only reached when the key exists, so the getBoolean fallback of false never
                // applies.
                __isSelecting = bundle.getBoolean("isSelecting")
            } else {
                throw IllegalArgumentException("Required argument \"isSelecting\" is missing and does not have an android:defaultValue")
            }
            return ItemListFragmentArgs(__isSelecting)
        }
    
        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): ItemListFragmentArgs {
            val __isSelecting : Boolean?
            if (savedStateHandle.contains("isSelecting")) {
                __isSelecting = savedStateHandle["isSelecting"]
                // The handle can store null under the key, and that is rejected the same way as a
                // missing key.
                if (__isSelecting == null) {
                    throw IllegalArgumentException("Argument \"isSelecting\" of type boolean does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"isSelecting\" is missing and does not have an android:defaultValue")
            }
            return ItemListFragmentArgs(__isSelecting)
        }
    }
}
