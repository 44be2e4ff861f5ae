/*
 * Holds a row photo's file data and description, plus a separate fallback description, all
 * nullable.
 */
package app.ui.model

import app.model3.FileViewData

data class RowPhotoViewData(
    val photoFileData: FileViewData?,
    val photoDescription: String?,
    val photoDescriptionFallback: String?,
)
