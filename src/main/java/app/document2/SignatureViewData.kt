/*
 * Holds loading, progress and done flags and an optional signature file for display.
 */
package app.document2

import com.allator.probuild.app.common.data.FileMetadata

data class SignatureViewData(
    val isLoaded: Boolean,
    val isInProgress: Boolean,
    val isDone: Boolean,
    val signatureFile: FileMetadata?,
)
