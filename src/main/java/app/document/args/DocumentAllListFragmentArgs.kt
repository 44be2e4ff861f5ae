/*
 * Rebuilds the isSelecting navigation argument from a SavedStateHandle and throws
 * IllegalArgumentException when the key is missing or holds null, so the screen always gets a
 * plain Boolean.
 */
package app.document.args

import androidx.lifecycle.SavedStateHandle

data class DocumentAllListFragmentArgs(
    val isSelecting: Boolean
) {
    companion object {
        fun fromSavedStateHandle(
            savedStateHandle: SavedStateHandle
        ): DocumentAllListFragmentArgs {
            // This check only tests that the key exists, so a key stored with a null value gets
            // past it and is rejected below.
            require(savedStateHandle.contains("isSelecting")) {
                "Required argument \"isSelecting\" is missing and does not have an android:defaultValue"
            }
            val isSelecting : Boolean? = savedStateHandle["isSelecting"]
            require(isSelecting != null) {
                "Argument \"isSelecting\" of type boolean does not support null values"
            }
            return DocumentAllListFragmentArgs(isSelecting)
        }
    }
}
