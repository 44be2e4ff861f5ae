package app.util.bridge

import app.files.FileSummary
import app.files.FileSummaryResult
import app.model3.FileInfoViewData
import app.model3.FileProgressViewData
import app.model3.FileViewData

/**
 * Converts a [FileSummary] into a [FileViewData] for UI consumption.
 *
 * Extracts [FileInfoViewData] from the summary's file info and builds
 * [FileProgressViewData] from the progress fields.
 *
 * @param withProgress When true, include progress data whenever progress is
 *   available; otherwise only while uploading.
 */
fun FileSummary.toDisplayState(withProgress: Boolean = true): FileViewData {
    val infoPresentation = FileInfoViewData(
        path = path,
        onDevice = isOnDevice,
        devicePath = devicePath,
        generation = generation,
        lastModifiedAt = lastModifiedAt,
    )
    // Progress data is null rather than zero when none is known.
    val presentationProgress = when {
        // When withProgress is false, progress is kept only while uploading. A null progress gives
        // no progress data either way.
        withProgress || isUploading -> {
            val p = progress?.toDouble()
            if (p != null) {
                FileProgressViewData(
                    isUploading,
                    isDownloading,
                    p,
                )
            } else null
        }
        else -> null
    }

    return FileViewData(infoPresentation, presentationProgress)
}

/**
 * Converts a [FileSummary] into a [FileSummaryResult] snapshot,
 * copying every field.
 */
fun FileSummary.toSnapshot(): FileSummaryResult {
    // Carries sizeInBytes, which the display conversion does not use, so the snapshot
    // holds more than FileViewData.
    return FileSummaryResult(
        path = path,
        generation = generation,
        isUploading = isUploading,
        isDownloading = isDownloading,
        progress = progress,
        isOnDevice = isOnDevice,
        devicePath = devicePath,
        lastModifiedAt = lastModifiedAt,
        sizeInBytes = sizeInBytes,
    )
}
