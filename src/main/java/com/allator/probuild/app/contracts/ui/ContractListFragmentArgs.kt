/*
 * Builds the fragment's single required argument, isSelecting, from either an arguments Bundle or
 * a SavedStateHandle. Both paths throw IllegalArgumentException when the key is absent.
 */
package com.allator.probuild.app.contracts.ui

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle

data class ContractListFragmentArgs(
        val isSelecting: Boolean
) {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ContractListFragmentArgs {
            // Lets the bundle unparcel its values with this app's classes.
            bundle.classLoader = ContractListFragmentArgs::class.java.classLoader
            val __isSelecting : Boolean
            if (bundle.containsKey("isSelecting")) {
                __isSelecting = bundle.getBoolean("isSelecting")
            } else {
                throw IllegalArgumentException("Required argument \"isSelecting\" is missing and does not have an android:defaultValue")
            }
            return ContractListFragmentArgs(__isSelecting)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): ContractListFragmentArgs {
            val __isSelecting : Boolean?
            if (savedStateHandle.contains("isSelecting")) {
                // Unlike Bundle.getBoolean, which falls back to false, SavedStateHandle.get can
                // return null, so only this path checks for null before building the args.
                __isSelecting = savedStateHandle.get("isSelecting")
                if (__isSelecting == null) {
                    throw IllegalArgumentException("Argument \"isSelecting\" of type boolean does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"isSelecting\" is missing and does not have an android:defaultValue")
            }
            return ContractListFragmentArgs(__isSelecting)
        }
    }
}
