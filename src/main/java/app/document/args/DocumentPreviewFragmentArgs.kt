package app.document.args

import androidx.lifecycle.SavedStateHandle
import com.allator.probuild.app.documents.data.EmailComposerData

/**
 * The preview's arguments (EmailComposerGraphDirections.actionStart writes them): the document's key
 * and, when a notification opens the composer first, the email's data.
 */
data class DocumentPreviewFragmentArgs(
    val documentKey: String,
    val composerData: EmailComposerData?
) {
    companion object {
        fun fromSavedStateHandle(
            savedStateHandle: SavedStateHandle
        ): DocumentPreviewFragmentArgs {
            val documentKey : String? = savedStateHandle["documentKey"]
            require(documentKey != null) {
                "Required argument \"documentKey\" is missing or null"
            }
            return DocumentPreviewFragmentArgs(documentKey, savedStateHandle["composerData"])
        }
    }
}
