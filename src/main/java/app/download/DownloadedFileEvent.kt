/*
 * Describes a downloaded file and whether to open, share or save a copy of it.
 */
package app.download

data class DownloadedFileEvent(
    val path: String,
    val filename: String?,
    val extension: String?,
    val isOpening: Boolean,
    val isSharing: Boolean,
    val isSavingCopy: Boolean
)
