package app.util.bridge

import app.files.FileSummaryResult
import app.model3.FileInfoViewData
import app.model3.FileProgressViewData
import app.model3.FileViewData

/**
 * Converts a [FileSummaryResult] snapshot into a
 * [FileViewData] for UI consumption.
 *
 * @param withProgress When true, include progress data whenever progress is
 *   available; otherwise only while uploading.
 */
fun FileSummaryResult.toDisplayState(withProgress: Boolean = true): FileViewData {
    // Mirrors FileSummary.toDisplayState field for field. Keep the two in step when either
    // changes.
    val infoPresentation = FileInfoViewData(
        path = path,
        onDevice = isOnDevice,
        devicePath = devicePath,
        generation = generation,
        lastModifiedAt = lastModifiedAt,
    )
    val presentationProgress = when {
        // A null progress yields null through let, so no progress data appears even while
        // uploading.
        withProgress || isUploading ->
            progress?.let { p ->
                FileProgressViewData(
                    isUploading,
                    isDownloading,
                    p.toDouble(),
                )
            }
        else -> null
    }

    return FileViewData(infoPresentation, presentationProgress)
}
