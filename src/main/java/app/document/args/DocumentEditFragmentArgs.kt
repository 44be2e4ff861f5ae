/*
 * Reads the edit screen's three arguments from a SavedStateHandle. Each key must be present, but
 * its value may be null, so any mix of null keys is accepted.
 */
package app.document.args

import androidx.lifecycle.SavedStateHandle

data class DocumentEditFragmentArgs(
    val documentKey: String?,
    val documentDefinitionKey: String?,
    val projectKey: String?
) {
    companion object {
        fun fromSavedStateHandle(
            savedStateHandle: SavedStateHandle
        ): DocumentEditFragmentArgs {
            require(savedStateHandle.contains("documentKey")) {
                "Required argument \"documentKey\" is missing and does not have an android:defaultValue"
            }
            // A key stored with a null value passes the contains check above and stays null
            // instead of being rejected.
            val documentKey : String? = savedStateHandle["documentKey"]
            require(savedStateHandle.contains("documentDefinitionKey")) {
                "Required argument \"documentDefinitionKey\" is missing and does not have an android:defaultValue"
            }
            val documentDefinitionKey : String? = savedStateHandle["documentDefinitionKey"]
            require(savedStateHandle.contains("projectKey")) {
                "Required argument \"projectKey\" is missing and does not have an android:defaultValue"
            }
            val projectKey : String? = savedStateHandle["projectKey"]
            // The values follow the constructor's order, and all three have type String?, so
            // swapping two of them would still compile.
            return DocumentEditFragmentArgs(documentKey, documentDefinitionKey, projectKey)
        }
    }
}
