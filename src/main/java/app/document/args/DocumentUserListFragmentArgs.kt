/*
 * Holds the single navigation argument isSelecting and rebuilds it from a SavedStateHandle.
 */
package app.document.args

import androidx.lifecycle.SavedStateHandle

/** The arguments of DocumentUserListFragment (the report graph's start): whether a tapped document is handed back. */
data class DocumentUserListFragmentArgs(
    val isSelecting: Boolean
) {
    companion object {
        fun fromSavedStateHandle(
            savedStateHandle: SavedStateHandle
        ): DocumentUserListFragmentArgs {
            // Presence is checked first because the flag has no default value.
            require(savedStateHandle.contains("isSelecting")) {
                "Required argument \"isSelecting\" is missing and does not have an android:defaultValue"
            }
            val isSelecting: Boolean? = savedStateHandle["isSelecting"]
            // A key that is present but stored as null is rejected separately from a key that is
            // absent, each with its own message.
            require(isSelecting != null) {
                "Argument \"isSelecting\" of type boolean does not support null values"
            }
            return DocumentUserListFragmentArgs(isSelecting)
        }
    }
}
